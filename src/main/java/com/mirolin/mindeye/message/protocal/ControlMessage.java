/*
 * Builds the request sent under MessageID.VIEW_APPLY_CS_MSG_ID. getMessage fills the inherited
 * buffer in a fixed order: the head, then the user field as JSON in UTF-8, then the length. The
 * body is taken from user at the moment getMessage runs, so setUser has to come first.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlMessage extends RequestJsonMessage {
	private static final long serialVersionUID = -2997436003023197420L;
	private static final Logger log = LoggerFactory.getLogger(ControlMessage.class);

	private User user;
	
	public ControlMessage() {
		super(MessageID.VIEW_APPLY_CS_MSG_ID ,1024);
	}

	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		encodeHead();

		try {
			this.buffer.put(getProtocalJson().getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This runs after the body is put, so the length step sees the header and the JSON already
		// in the buffer.
		encodeLength(this.buffer);
		
		return this.buffer;
	}
	
	private String getProtocalJson() {
		JsonUtils jsonUtils = new JsonUtils();
		String jsonString = jsonUtils.javaBean2json(user);
		log.debug("paser json String: " + jsonString);
		return jsonString;
	}

	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
}
