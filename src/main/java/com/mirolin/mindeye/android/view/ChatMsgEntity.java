/*
 * One row of the about-us list: sender name, text and comMeg. comMeg starts true, so a new entity
 * counts as received until setComMeg(false) is called.
 */
package com.mirolin.mindeye.android.view;

/**
 * Description:关于我们列表的一条消息; comMeg: shown as received (left) rather than sent (right)
 */
public class ChatMsgEntity {

	private String name;
	private String text;
	private boolean comMeg = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getComMeg() {
		return comMeg;
	}

	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}
}
