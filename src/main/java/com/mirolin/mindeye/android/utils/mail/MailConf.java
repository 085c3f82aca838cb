/*
 * Holds SMTP server settings: host, auth flag, login name, password and debug flag, all kept as
 * text. smtpAuth and isDebug are not parsed into booleans here, and no value is validated. Type
 * lists the sending protocols, and smtp is its only constant.
 */
package com.mirolin.mindeye.android.utils.mail;

/**
 * Description:邮件服务器配置
 */
public class MailConf {
	/** 发送协议 */
	public enum Type {
		smtp
	}

	private String smtpHost;
	private String smtpAuth;
	private String username;
	private String password;
	private String isDebug;

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSmtpAuth() {
		return smtpAuth;
	}

	public void setSmtpAuth(String smtpAuth) {
		this.smtpAuth = smtpAuth;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsDebug() {
		return isDebug;
	}

	public void setIsDebug(String isDebug) {
		this.isDebug = isDebug;
	}
}
