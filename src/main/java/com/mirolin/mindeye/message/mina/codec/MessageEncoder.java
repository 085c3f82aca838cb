/*
 * Outgoing half of the codec pair handed out by MessageCoderFactory, built on MINA's
 * ProtocolEncoderAdapter, which supplies an empty dispose.
 */
package com.mirolin.mindeye.message.mina.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder extends ProtocolEncoderAdapter {
    @Override
    public void encode(IoSession ioSession, Object object, ProtocolEncoderOutput output) throws Exception {
    }
}
