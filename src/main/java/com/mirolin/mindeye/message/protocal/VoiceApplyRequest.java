/*
 * Names one channel of a device for an account, all as strings. VoiceStopRequest sends this same
 * body, and VideoDirectViewReq extends it with a stream type.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 对讲申请请求 (1530): the channel of a device, for an account
 */
public class VoiceApplyRequest {
	private String account;
	private String channelNo;
	private String deviceID;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
}
