/*
 * Builds the camera view request sent under MessageID.APPLY_VIEW_CAMERA_MSG_ID. getMessage writes
 * the head, then videoApplyRequest turned into JSON and encoded as UTF-8, then the length. The
 * bean is read when getMessage runs, not when it is set, so setVideoApplyRequest must come first.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoApplyMessage extends RequestJsonMessage {
	private static final long serialVersionUID = -2997436003023197420L;
	private static final Logger log = LoggerFactory.getLogger(VideoApplyMessage.class);

	private VideoApplyRequest videoApplyRequest;
	
	public VideoApplyMessage() {
		super(MessageID.APPLY_VIEW_CAMERA_MSG_ID ,1024);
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

		// This has to follow the put so the length step sees the buffer with the body already in
		// it.
		encodeLength(this.buffer);
		
		return this.buffer;
	}
	
	private String getProtocalJson() {
		JsonUtils jsonUtils = new JsonUtils();
		// The whole JSON is logged at debug level through the slf4j logger.
		String json = jsonUtils.javaBean2json(videoApplyRequest);
		log.debug("paser json String: " + json);
		return json;
	}

	
	/**
	 * @return the videoApplyRequest
	 */
	public VideoApplyRequest getVideoApplyRequest() {
		return videoApplyRequest;
	}

	/**
	 * @param videoApplyRequest the videoApplyRequest to set
	 */
	public void setVideoApplyRequest(VideoApplyRequest videoApplyRequest) {
		this.videoApplyRequest = videoApplyRequest;
	}

	
	
}
