/*
 * Body of the add-device request: the device's id, the name to give it and the user it is added
 * for. All three are strings and none is checked.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 添加设备请求 (5004)
 */
public class Request5004Entity {
	private String deviceID;
	private String deviceName;
	private String userId;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
