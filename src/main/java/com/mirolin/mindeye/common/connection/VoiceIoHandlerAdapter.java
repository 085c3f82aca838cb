package com.mirolin.mindeye.common.connection;

import com.mirolin.mindeye.message.Message;

/**
 * 
 * TCP连接消息中心
 * 
 */
public class VoiceIoHandlerAdapter extends BinaryIoHandlerAdapter{

	/**
	 * 发送TCP协议消息
	 * @param message
	 * @return
	 */
	public Message send(Message message) {
		// Voice sessions send nothing through this adapter: send returns null and sendBinary
		// writes nothing.
		return null;
	}

	/**
	 * 发送流消息
	 * @param message
	 */
	public void sendBinary(Message message) {
	}
}
