/*
 * Gives JavaMail a fixed username and password. The mail session calls getPasswordAuthentication
 * when the server asks for a login, and the same pair comes back every time.
 */
package com.mirolin.mindeye.android.utils.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Description:SMTP 登录验证(用户名、密码)
 */
public class CustomAutherticator extends Authenticator {
	private String username;
	private String password;

	public CustomAutherticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
