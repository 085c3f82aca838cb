/*
 * Same framing as YunCtlMapMessage, but carrying a YunCtlRequest whose fields are all strings. The
 * constructor sets message type 0x00. getMessage writes the id, type and body protocol byte by
 * hand, appends the request as UTF-8 JSON and runs the length step. setYunCtlRequest must be
 * called first, because the JSON is built from the field inside getMessage.
 */
package com.mirolin.mindeye.message.protocal;

import android.util.Log;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class YunCtlMessage extends RequestJsonMessage {
	private static final String TAG = "YunCtlMessage";
	private static final long serialVersionUID = 3131690230686882275L;
	private YunCtlRequest yunCtlRequest;
	
	
	
	public YunCtlMessage() {
		super(MessageID.YT_CTL_MSG_ID, 1024);
		setMessageType((byte) 0x00);
	}
	/* (non-Javadoc)
	 * @see com.mirolin.mindeye.message.AbstractMessage#getMessage()
	 */
	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		
		// Header is written directly rather than through encodeHead: the id as a two-byte short,
		// then one byte each for type and body protocol.
		buffer.putShort(getMessageID());
		buffer.put(getMessageType());
		buffer.put(getBodyProtocolType());
		// UTF-8 is supported on every Java platform, so the catch is not expected to run.
		try {
			buffer.put(getProtocalJson().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs after the body, so the buffer passed in already holds the header and the JSON.
		encodeLength(buffer);
		return buffer;
	}

	
	
	
	private String getProtocalJson(){
		JsonUtils jsonUtils = new JsonUtils();
		String jsonData = jsonUtils.javaBean2json(yunCtlRequest);
		Log.d(TAG, "paser json String: " + jsonData);
		return jsonData;
	}




	public YunCtlRequest getYunCtlRequest() {
		return yunCtlRequest;
	}




	public void setYunCtlRequest(YunCtlRequest yunCtlRequest) {
		this.yunCtlRequest = yunCtlRequest;
	}

	
	
	
	
}
