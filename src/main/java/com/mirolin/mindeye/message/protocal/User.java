/*
 * Account name and account type, used as the base of request bodies. LoginRequestBean extends it
 * with a password.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 调度/控制服务器请求的用户 (messages 20 and 60)
 */
public class User {
	/**
	 * 帐号
	 */
	private String account;
	/**
	 * 帐号类型
	 */
	private int accountType;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
}
