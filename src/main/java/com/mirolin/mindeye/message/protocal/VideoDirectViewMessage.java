/*
 * Builds the request sent under MessageID.VIDEO_DIRECT_MEG_ID, with videoDirectViewReq serialized
 * to JSON as the body. getMessage writes the head, then the UTF-8 bytes of that JSON, then the
 * length, and returns the message's buffer field.
 */
package com.mirolin.mindeye.message.protocal;

import android.util.Log;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class VideoDirectViewMessage extends RequestJsonMessage {
	private static final long serialVersionUID = 5762841305464867789L;
	private static final String TAG = "VideoDirectViewMessage";

	private VideoDirectViewReq videoDirectViewReq;
	
	public VideoDirectViewMessage() {
		super(MessageID.VIDEO_DIRECT_MEG_ID ,1024);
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

		encodeLength(this.buffer);
		
		return this.buffer;
	}
	
	private String getProtocalJson() {
		JsonUtils jsonUtils = new JsonUtils();
		String jsonString = jsonUtils.javaBean2json(videoDirectViewReq);
		// This logs through android.util.Log under TAG, not through slf4j, so the full JSON goes
		// to the Android log at debug level.
		Log.d(TAG, "paser json String: " + jsonString);
		return jsonString;
	}

	public VideoDirectViewReq getVideoDirectViewReq() {
		return videoDirectViewReq;
	}

	public void setVideoDirectViewReq(VideoDirectViewReq videoDirectViewReq) {
		this.videoDirectViewReq = videoDirectViewReq;
	}
	
}
