/*
 * Packs a voice-talk request into a frame. getProtocalJson serializes the VoiceApplyRequest set
 * through the setter to JSON, and getMessage places it as UTF-8 bytes after the header and then
 * runs the length step. Serialization reads the field when getMessage runs, so the request has to
 * be set first. The setter keeps the bean itself, so edits made to it later appear in the next
 * frame built.
 */
package com.mirolin.mindeye.message.protocal;

import android.util.Log;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class VoiceApplyMessage extends RequestJsonMessage {

	private static final long serialVersionUID = -2997436003023197420L;
	private VoiceApplyRequest voiceApplyRequest;
	
	public VoiceApplyMessage() {
		super(MessageID.voice_talker_MSG_ID, 1024);
	}
	
	
	private String getProtocalJson(){
		JsonUtils jsonUtils = new JsonUtils();
		String jsonData = jsonUtils.javaBean2json(voiceApplyRequest);
		// Logs through Android Log at debug level with the class name as tag.
		Log.d("VoiceApplyMessage", "paser json String: " + jsonData);
		return jsonData;
	}

	/* (non-Javadoc)
	 * @see com.mirolin.mindeye.message.AbstractMessage#getMessage()
	 */
	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		encodeHead();
		try {
			buffer.put(getProtocalJson().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Order matters: header, then body, then this step, which receives the buffer holding
		// both.
		encodeLength(buffer);
		return buffer;
	}


	public VoiceApplyRequest getVoiceApplyRequest() {
		return voiceApplyRequest;
	}


	public void setVoiceApplyRequest(VoiceApplyRequest voiceApplyRequest) {
		this.voiceApplyRequest = voiceApplyRequest;
	}

}
