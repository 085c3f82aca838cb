package com.mirolin.mindeye.message.protocal;

/**
 * A plain bean with account, ypwd and npwd, serialized as JSON by ResetPwdMessage for its message
 * body.
 */
public class ResetPwd {
  private String account;

  private String ypwd;

  private String npwd;

public String getAccount() {
	return account;
}

public void setAccount(String account) {
	this.account = account;
}

public String getYpwd() {
	return ypwd;
}

public void setYpwd(String ypwd) {
	this.ypwd = ypwd;
}

public String getNpwd() {
	return npwd;
}

public void setNpwd(String npwd) {
	this.npwd = npwd;
}



}
