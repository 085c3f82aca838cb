/*
 * Checks the byte layout of outgoing message heads. Each head holds a four-byte length, a two-byte
 * code, a byte for the message type and one for the protocol. A request then carries an eight-byte
 * request id ahead of its JSON body, while a keep-alive has neither.
 */
package com.mirolin.mindeye.message;

import static org.junit.Assert.assertEquals;

import com.mirolin.mindeye.message.protocal.DispatcherMessage;
import com.mirolin.mindeye.message.protocal.KeepAliveMessage;
import com.mirolin.mindeye.message.protocal.User;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.Test;

public class AbstractMessageTest {

	@Test
	public void keepAliveHeadHasNoRequestId() {
		// flip() makes the written bytes readable from the start.
		IoBuffer b = new KeepAliveMessage().getMessage().flip();
		// Eight bytes in all, and the length field counts only the bytes after itself: 8 - 4 = 4.
		assertEquals(8, b.remaining());
		assertEquals(4, b.getInt());
		assertEquals(9999, b.getShort());
		assertEquals(Message.Type.normal.getValue(), b.get());
		assertEquals(Protocal.Type.json.getValue(), b.get());
	}

	@Test
	public void requestHeadCarriesItsRequestIdBeforeTheJson() {
		User u = new User();
		u.setAccount("cs");
		DispatcherMessage m = new DispatcherMessage();
		m.setUser(u);
		IoBuffer b = m.getMessage().flip();
		// The length excludes its own four bytes, so it equals what remains after it.
		assertEquals(b.remaining() - 4, b.getInt());
		assertEquals(20, b.getShort());
		assertEquals(Message.Type.request.getValue(), b.get());
		assertEquals(Protocal.Type.json.getValue(), b.get());
		// The request id sits straight after the two type bytes, ahead of the body.
		assertEquals(m.getRequestId(), b.getLong());
		byte[] body = new byte[b.remaining()];
		b.get(body);
		assertEquals("{\"account\":\"cs\",\"accountType\":0}", new String(body, StandardCharsets.UTF_8));
		// every request gets the next id
		assertEquals(m.getRequestId() + 1, new DispatcherMessage().getRequestId());
	}
}
