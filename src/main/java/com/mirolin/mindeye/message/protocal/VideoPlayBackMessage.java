/*
 * Turns a playback request bean into one outgoing frame. The caller stores a VideoPlayBackRequest
 * with the setter. getMessage then prepares the buffer, writes the header, appends the request as
 * UTF-8 JSON and finishes with the length step. The request must be set before getMessage runs,
 * because getProtocalJson serializes whatever the field holds at that moment.
 */
package com.mirolin.mindeye.message.protocal;

import android.util.Log;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class VideoPlayBackMessage extends RequestJsonMessage {

	private static final long serialVersionUID = -2997436003023197420L;
	private VideoPlayBackRequest videoPlayBackRequest;
	
	public VideoPlayBackMessage() {
		super(MessageID.VIDEO_PLAY_BACK_MSG_ID, 1024);
	}
	
	
	/**
	 * Serializes with a fresh JsonUtils on each call and logs the JSON text at debug level before
	 * returning it unchanged.
	 */
	private String getProtocalJson(){
		JsonUtils jsonUtils = new JsonUtils();
		String jsonData = jsonUtils.javaBean2json(videoPlayBackRequest);
		Log.d("paser json String: ", jsonData);
		return jsonData;
	}

	/* (non-Javadoc)
	 * @see com.mirolin.mindeye.message.AbstractMessage#getMessage()
	 */
	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		encodeHead();
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run.
		try {
			buffer.put(getProtocalJson().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs after the body is written, so the buffer it is given already holds the header and
		// the JSON bytes.
		encodeLength(buffer);
		return buffer;
	}


	public VideoPlayBackRequest getVideoPlayBackRequest() {
		return videoPlayBackRequest;
	}


	public void setVideoPlayBackRequest(VideoPlayBackRequest videoPlayBackRequest) {
		this.videoPlayBackRequest = videoPlayBackRequest;
	}

}
