/*
 * Reuses VoiceApplyRequest's account, channel and device, and adds the stream type, held here as a
 * string.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 直连视频请求 (1508): the channel of a device, for an account, and the stream type
 */
public class VideoDirectViewReq extends VoiceApplyRequest {
	private String streamType;

	public String getStreamType() {
		return streamType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}
}
