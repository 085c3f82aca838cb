/*
 * Contract for an outgoing message. getMessage yields the whole encoded frame in a MINA IoBuffer,
 * and Type supplies the byte that marks a message as normal (0) or request (1).
 */
package com.mirolin.mindeye.message;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A message that writes itself into an IoBuffer, length prefix included.
 */
public interface Message {

	/**
	 * 消息类型, the third byte of the head.
	 */
	public static enum Type {
		normal((byte) 0x00), request((byte) 0x01);

		private final byte value;

		private Type(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}

	public IoBuffer getMessage();
}
