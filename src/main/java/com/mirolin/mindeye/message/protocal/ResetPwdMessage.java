/*
 * Builds the request sent under MessageID.user_resetpwd_MSG_ID, with the resetPwd bean as its
 * body. getMessage writes the head, puts the bean's JSON as UTF-8 bytes, then encodes the length,
 * and returns the buffer field. Set resetPwd before calling getMessage, since the body is read
 * from it then.
 */
package com.mirolin.mindeye.message.protocal;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.RequestJsonMessage;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPwdMessage extends RequestJsonMessage {
	private static final long serialVersionUID = -2997436003023197420L;
	private static final Logger log = LoggerFactory.getLogger(ResetPwdMessage.class);

	private ResetPwd resetPwd;
	
	public ResetPwdMessage() {
		super(MessageID.user_resetpwd_MSG_ID ,1024);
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

		// The length is encoded last, after the head and body are already in the buffer.
		encodeLength(this.buffer);
		
		return this.buffer;
	}
	
	private String getProtocalJson() {
		JsonUtils jsonUtils = new JsonUtils();
		String json = jsonUtils.javaBean2json(resetPwd);
		// the json holds the old and new passwords, so it is not logged
		log.debug("paser json String built");
		return json;
	}

	
	public ResetPwd getResetPwd() {
		return resetPwd;
	}

	public void setResetPwd(ResetPwd resetPwd) {
		this.resetPwd = resetPwd;
	}

	
}
