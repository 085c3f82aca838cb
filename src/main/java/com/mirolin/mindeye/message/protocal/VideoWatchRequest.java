/*
 * Pairs an account with a session id. VideoApplyResponse returns a field with the same name.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 中转视频请求 (1502)
 */
public class VideoWatchRequest {
	private String account;
	private String sessionID;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
