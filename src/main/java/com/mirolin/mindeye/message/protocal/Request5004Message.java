/*
 * Builds a JSON request whose message id is given as a literal, not taken from MessageID.
 * getMessage writes the head, then request5004Entity as UTF-8 JSON, then the length, and returns
 * the buffer field.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Request5004Message extends RequestJsonMessage {
	private static final long serialVersionUID = -101473636813418813L;
	private static final Logger log = LoggerFactory.getLogger(Request5004Message.class);

	private Request5004Entity request5004Entity;
	
	public Request5004Message() {
		// 0x138C is 5004 in decimal, the number in the class name. The cast to short is needed
		// because the hex literal is an int.
		super((short) 0x138C ,1024);
	}

	@Override
	public IoBuffer getMessage() {
		initIoBuffer();
		encodeHead();

		try {
			this.buffer.put(getProtocalJson().getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		encodeLength(this.buffer);
		
		return this.buffer;
	}
	
	private String getProtocalJson() {
		JsonUtils jsonUtils = new JsonUtils();
		String json = jsonUtils.javaBean2json(request5004Entity);
		log.debug("paser json String: " + json);
		return json;
	}

	
	/**
	 * @return the request5004Entity
	 */
	public Request5004Entity getRequest5004Entity() {
		return request5004Entity;
	}

	/**
	 * @param request5004Entity the request5004Entity to set
	 */
	public void setRequest5004Entity(Request5004Entity request5004Entity) {
		this.request5004Entity = request5004Entity;
	}

	
	
}
