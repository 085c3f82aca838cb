/*
 * Feeds raw reads to MessageDecoder through a ProtocolCodecSession and takes the frames it writes
 * from the session's decoder output queue. A frame is a four-byte big-endian length followed by
 * that many bytes. The decoder must split several frames out of one read and hold a partial frame
 * across reads. It must also refuse a negative length.
 */
package com.mirolin.mindeye.message.mina.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Test;

public class MessageDecoderTest {
	private final MessageDecoder decoder = new MessageDecoder();
	private final ProtocolCodecSession session = new ProtocolCodecSession();
	{
		// a stream transport, so the decoder keeps what is left of a read
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, SocketSessionConfig.class, IoBuffer.class));
	}

	private void read(int... bytes) throws Exception {
		// Copies the ints into a fresh buffer as bytes, flipped so decode reads them from the
		// start.
		IoBuffer in = IoBuffer.allocate(bytes.length);
		for (int b : bytes) {
			in.put((byte) b);
		}
		decoder.decode(session, in.flip(), session.getDecoderOutput());
	}

	private byte[] next() {
		// Each poll removes one decoded frame, whose payload no longer has its length prefix.
		IoBuffer frame = (IoBuffer) session.getDecoderOutputQueue().poll();
		byte[] payload = new byte[frame.remaining()];
		frame.get(payload);
		return payload;
	}

	@Test
	public void framesAreSplitAndJoinedByTheirLength() throws Exception {
		// two frames and the start of a third in one read
		read(0, 0, 0, 2, 0x27, 0x0F, 0, 0, 0, 3, 1, 2, 3, 0, 0);
		assertArrayEquals(new byte[] { 0x27, 0x0F }, next());
		assertArrayEquals(new byte[] { 1, 2, 3 }, next());
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		// the rest of the third frame in two more reads
		read(0, 4, 9, 8);
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		read(7, 6);
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, next());
		assertTrue(session.getDecoderOutputQueue().isEmpty());
	}

	@Test
	public void negativeLengthIsRefused() throws Exception {
		try {
			// The four length bytes read as a signed int give -2, which the exception message must
			// contain.
			read(0xFF, 0xFF, 0xFF, 0xFE, 1, 2);
			fail("negative length decoded");
		} catch (ProtocolDecoderException e) {
			assertTrue(e.getMessage().contains("-2"));
		}
	}
}
