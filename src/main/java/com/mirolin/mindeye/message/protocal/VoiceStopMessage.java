/*
 * Produces the frame that carries a stop-talk request. The VoiceStopRequest stored by the setter
 * is serialized to JSON. getMessage writes the header, then the JSON as UTF-8 bytes, and then runs
 * the length step on the filled buffer. The request must be set before getMessage is called, since
 * the field is read only at that point. Logging uses SLF4J at debug level.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceStopMessage extends RequestJsonMessage {

	private static final long serialVersionUID = -2997436003023197420L;
	private static final Logger log = LoggerFactory.getLogger(VoiceStopMessage.class);
	private VoiceStopRequest voiceStopRequest;
	
	public VoiceStopMessage() {
		super(MessageID.voice_stopTalker_MSG_ID, 1024);
	}
	
	
	/**
	 * Each call builds its own JsonUtils and returns the serialized text after logging it.
	 */
	private String getProtocalJson(){
		JsonUtils jsonUtils = new JsonUtils();
		String jsonData = jsonUtils.javaBean2json(voiceStopRequest);
		log.debug("paser json String: " + jsonData);
		return jsonData;
	}

	/* (non-Javadoc)
	 * @see com.mirolin.mindeye.message.AbstractMessage#getMessage()
	 */
	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		encodeHead();
		// UTF-8 is always available on Java, so the catch branch is not expected to be taken.
		try {
			buffer.put(getProtocalJson().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		encodeLength(buffer);
		return buffer;
	}


	public VoiceStopRequest getVoiceStopRequest() {
		return voiceStopRequest;
	}


	public void setVoiceStopRequest(VoiceStopRequest voiceStopRequest) {
		this.voiceStopRequest = voiceStopRequest;
	}

}
