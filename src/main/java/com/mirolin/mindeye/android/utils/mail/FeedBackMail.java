/*
 * Sends one feedback mail on a background thread and reports the result through a Handler. It
 * fills in the server settings and a message with the given text and image paths, then passes both
 * to MailService. It posts what 0 on success or what 1 on any exception.
 */
package com.mirolin.mindeye.android.utils.mail;

import android.os.Handler;

/**
 * Description:获取邮件服务
 */
public class FeedBackMail implements Runnable {
	private Handler handler;
	private String content;
	private String[] picPath;

	public FeedBackMail(Handler handler, String content, String[] picPath) {
		super();
		this.handler = handler;
		this.content = content;
		this.picPath = picPath;

	}

	/**
	 * The handler always gets exactly one empty message per call, so the receiver can tell the
	 * outcomes apart only by its what value.
	 */
	private void send() {
		// 这个类主要是设置邮件
		MailConf mailInfo = new MailConf();
		mailInfo.setSmtpHost("smtp.exmail.qq.com");
		mailInfo.setSmtpAuth("true");
		mailInfo.setUsername("feedback@mail.example");
		mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码

		mailInfo.setIsDebug("true");

		MailBean mail = new MailBean();

		mail.setFrom("feedback@mail.example");// 发送者邮箱

		mail.setTo(new String[] { "feedback@mail.example",
				"receiver@mail.example" });// 接受的邮箱

		mail.setSubject("思维眼Android手机客户端反馈信息");
		mail.setContent(content);

		mail.setPicPath(picPath);

		MailService mailService = new MailService(mailInfo);

		try {
			mailService.send(mail);

			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}

	}

	public void run() {
		send();

	}

}
