/*
 * Builds a control frame whose body is a YunCtlMapRequest as JSON. The constructor forces the
 * message type byte to 0x00. getMessage writes the header fields itself instead of calling
 * encodeHead, then appends the JSON and runs the length step. The header is the message id as a
 * short, then the type byte and the body protocol byte. It uses the same message id and message
 * type as YunCtlMessage; the two differ in the request bean they serialize.
 */
package com.mirolin.mindeye.message.protocal;

import android.util.Log;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class YunCtlMapMessage extends RequestJsonMessage {
	/**
	 * The tag reads YunCtlMessage, the same as in YunCtlMessage, so debug lines from both classes
	 * appear under one tag.
	 */
	private static final String TAG = "YunCtlMessage";
	private static final long serialVersionUID = 3131690230686882275L;
	private YunCtlMapRequest yunCtlMapRequest;
	
	public YunCtlMapMessage() {
		super(MessageID.YT_CTL_MSG_ID, 1024);
		setMessageType((byte) 0x00);
	}
	/* (non-Javadoc)
	 * @see com.mirolin.mindeye.message.AbstractMessage#getMessage()
	 */
	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		
		// The three header fields are written back to back with no padding, so a receiver reads
		// the two-byte id, then the type byte, then the protocol byte.
		buffer.putShort(getMessageID());
		buffer.put(getMessageType());
		buffer.put(getBodyProtocolType());
		try {
			buffer.put(getProtocalJson().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		encodeLength(buffer);
		return buffer;
	}
	
	/**
	 * Serializes the stored map-based request with a fresh JsonUtils; the request must be set
	 * before getMessage calls this.
	 */
	private String getProtocalJson(){
		JsonUtils jsonUtils = new JsonUtils();
		String jsonData = jsonUtils.javaBean2json(yunCtlMapRequest);
		Log.d(TAG, "paser json String: " + jsonData);
		return jsonData;
	}


	public YunCtlMapRequest getYunCtlMapRequest() {
		return yunCtlMapRequest;
	}


	public void setYunCtlMapRequest(YunCtlMapRequest yunCtlMapRequest) {
		this.yunCtlMapRequest = yunCtlMapRequest;
	}

}
