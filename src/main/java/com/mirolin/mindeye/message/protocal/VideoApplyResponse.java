/*
 * Answer to a video apply: the connect type as text, the address and port to connect to, and a
 * session id.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 视频申请响应 (702): connectType "0" 中转, "1"/"2" 直连
 */
public class VideoApplyResponse {
	private String connectType;
	private String ip;
	/**
	 * An int, so it reads 0 if it was never set.
	 */
	private int port;
	private String sessionID;

	public String getConnectType() {
		return connectType;
	}

	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	public String getIP() {
		return ip;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
