/*
 * Adds a password field to the account and account type inherited from User.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 登录服务器请求 (700): the user and the MD5 of the password
 */
public class LoginRequestBean extends User {
	private String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
