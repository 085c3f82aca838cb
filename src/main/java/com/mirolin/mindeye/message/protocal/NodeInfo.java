/*
 * One node of the organisation tree as the server describes it: identity, name, kind, child count,
 * online flag, the device and channel it refers to, and its GPS position. TreeElement carries it
 * for display. Nothing is checked, so getters return whatever was set, including null for gpsInfo.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 组织树节点
 */
public class NodeInfo {
	private String id;
	private String name;
	/**
	 * 2: 设备或分组, 3: 摄像机通道
	 */
	private int type;
	/**
	 * 子节点数, >0 可展开
	 */
	private int subs;
	/**
	 * 1 在线, 0 离线
	 */
	private int online;
	/**
	 * Together with channelNo it names a camera channel. VideoApplyRequest and VoiceApplyRequest
	 * carry fields with the same names.
	 */
	private String deviceID;
	private int channelNo;
	/**
	 * 纬度, 经度
	 */
	private String[] gpsInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubs() {
		return subs;
	}

	public void setSubs(int subs) {
		this.subs = subs;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public String[] getGpsInfo() {
		return gpsInfo;
	}

	public void setGpsInfo(String[] gpsInfo) {
		this.gpsInfo = gpsInfo;
	}
}
