/*
 * Builds the frame for a view request. setVideoWatchRequest stores a VideoWatchRequest, and
 * getMessage prepares the buffer, writes the header, appends that bean as UTF-8 JSON and ends with
 * the length step. The bean must be set before getMessage, because the JSON is produced from the
 * field at call time. Logging goes through SLF4J at debug level.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoViewMessage extends RequestJsonMessage {


	private static final long serialVersionUID = -2997436003023197420L;
	private static final Logger log = LoggerFactory.getLogger(VideoViewMessage.class);
	private VideoWatchRequest videoWatchRequest;
	
	public VideoViewMessage() {
		super(MessageID.RS_Viewer_MSG_ID, 1024);
	}
	
	
	/**
	 * A new JsonUtils is made on each call; the resulting string is logged, then returned
	 * unchanged.
	 */
	private String getProtocalJson(){
		JsonUtils jsonUtils = new JsonUtils();
		String jsonData = jsonUtils.javaBean2json(videoWatchRequest);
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
		// The catch only covers the charset name, and every Java platform is required to support
		// UTF-8, so in practice the body is always appended.
		try {
			buffer.put(getProtocalJson().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Called last, so the JSON body is already in the buffer it receives.
		encodeLength(buffer);
		return buffer;
	}


	public VideoWatchRequest getVideoWatchRequest() {
		return videoWatchRequest;
	}


	public void setVideoWatchRequest(VideoWatchRequest videoWatchRequest) {
		this.videoWatchRequest = videoWatchRequest;
	}

}
