/*
 * Lists the ways a body can be encoded. json, with byte value 1, is the only one.
 */
package com.mirolin.mindeye.message;

/**
 * 消息体数据协议
 */
public class Protocal {

	/**
	 * The fourth byte of the head: how the body is written.
	 */
	public static enum Type {
		json((byte) 0x01);

		private final byte value;

		private Type(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}
	}
}
