/*
 * Holds one outgoing mail: sender, recipient list, subject, HTML body and the paths of pictures.
 * No field is checked or given a default, so unset arrays stay null. The setters store the
 * caller's arrays as given, so later changes made by the caller show through.
 */
package com.mirolin.mindeye.android.utils.mail;

/**
 * Description:一封邮件:发件人、收件人、主题、HTML正文和图片路径
 */
public class MailBean {
	private String from;
	private String[] to;
	private String subject;
	private String content;
	private String[] picPath;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getPicPath() {
		return picPath;
	}

	public void setPicPath(String[] picPath) {
		this.picPath = picPath;
	}
}
