/*
 * Body of the video apply request: which channel of which device, how to connect and which stream.
 * Every number here is an int, while VoiceApplyRequest holds channelNo as text and
 * VideoDirectViewReq holds streamType as text.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 视频申请请求 (702)
 */
public class VideoApplyRequest {
	private int channelNo;
	private int connectType;
	private String deviceID;
	private int streamType;

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public int getConnectType() {
		return connectType;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
