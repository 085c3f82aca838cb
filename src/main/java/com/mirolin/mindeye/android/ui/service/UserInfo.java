/*
 * Holds the logged-in user's account, password and login response, plus the ClientConnection used
 * after login. Screens read it later, e.g. to reconnect and log in again with the stored account
 * and password.
 */
package com.mirolin.mindeye.android.ui.service;

import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.protocal.LoginResponseBean;

/**
 * 登录用户: the account, its password, the login answer and the connection kept open after login
 */
public class UserInfo {
	private String account;
	private String pwd;
	private LoginResponseBean loginResponseBean;
	/**
	 * The same connection object is reused for re-login, so replacing it here changes which
	 * connection later reconnects use.
	 */
	private ClientConnection clientConnection;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public LoginResponseBean getLoginResponseBean() {
		return loginResponseBean;
	}

	public void setLoginResponseBean(LoginResponseBean loginResponseBean) {
		this.loginResponseBean = loginResponseBean;
	}

	public ClientConnection getClientConnection() {
		return clientConnection;
	}

	public void setClientConnection(ClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}
}
