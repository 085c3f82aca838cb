/*
 * Plain holder for the details of one playback session, with a getter and setter per field. The
 * setters do no checks, so any value, including null, is stored as given. Every field is a String,
 * so numbers such as the channel, the times and the port stay as text and a caller must parse them
 * itself.
 */
package com.mirolin.mindeye.message.protocal;

public class VideoPlayBackResponse {

	private String deviceID;
	private String channelNo;
	private String streamType;
	private String start;
	private String end;
	private String connectType;
	/**
	 * Address and port are kept as two separate strings rather than one endpoint value, and
	 * neither is checked for format.
	 */
	private String viewIP;
	private String viewPort;
	/**
	 * Set like the other fields with no validation; nothing here ties it to deviceID or channelNo.
	 */
	private String sessionID;
	

	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}
	public String getStreamType() {
		return streamType;
	}
	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getConnectType() {
		return connectType;
	}
	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}
	public String getViewIP() {
		return viewIP;
	}
	public void setViewIP(String viewIP) {
		this.viewIP = viewIP;
	}
	public String getViewPort() {
		return viewPort;
	}
	public void setViewPort(String viewPort) {
		this.viewPort = viewPort;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	
	
}
