/*
 * Splits the incoming stream into frames of a 4-byte big-endian length followed by that many
 * payload bytes, which is the layout encodeLength writes, and emits each payload as its own
 * IoBuffer. Returning false makes the cumulative decoder keep the bytes and call again when more
 * arrive. Returning true after a frame lets it loop over any further frames.
 */
package com.mirolin.mindeye.message.mina.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder {
    @Override
    protected boolean doDecode(IoSession ioSession, IoBuffer buffer, ProtocolDecoderOutput output) throws Exception {
        try {
            if (buffer.remaining() < 4) {
                return false;
            }
            buffer.mark();
            int messageLength = buffer.getInt();
            if (messageLength < 0) {
                throw new ProtocolDecoderException("Invalid frame length: " + messageLength);
            }
            // For a length of 20 with 15 bytes left, reset moves back before the prefix so the
            // next call reads it again.
            if (buffer.remaining() < messageLength) {
                // wait for the rest of the frame
                buffer.reset();
                return false;
            }
            // Copying lets the payload outlive the cumulative buffer it came from.
            byte[] payloadBytes = new byte[messageLength];
            buffer.get(payloadBytes);
            IoBuffer payload = IoBuffer.wrap(payloadBytes);
            output.write(payload);
        } catch (ProtocolDecoderException ex) {
            // Rethrown so MINA gets the invalid-length error instead of the catch below handling
            // it.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }
}
