/*
 * Builds a header-only message under MessageID.KEEP_ALIVE_MSG_ID, marked as JSON body type.
 * getMessage writes the head and then the length, with nothing between them.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.AbstractMessage;
import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.Protocal;

import org.apache.mina.core.buffer.IoBuffer;

public class KeepAliveMessage extends AbstractMessage {
	private static final long serialVersionUID = 7391777961475730741L;

	public KeepAliveMessage() {
		super(MessageID.KEEP_ALIVE_MSG_ID ,8);

		setBodyProtocolType(Protocal.Type.json.getValue());
	}

	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		encodeHead();

		encodeLength(this.buffer);
		
		return this.buffer;
	}
}
