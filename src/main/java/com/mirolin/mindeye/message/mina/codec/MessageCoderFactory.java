/*
 * Gives MINA this package's encoder and decoder. One instance of each is created per factory and
 * returned for every session. This works for the decoder because CumulativeProtocolDecoder keeps
 * its pending bytes in session attributes rather than in its own fields.
 */
package com.mirolin.mindeye.message.mina.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MessageCoderFactory implements ProtocolCodecFactory {
    private MessageEncoder messageEncoder = new MessageEncoder();
    private MessageDecoder messageDecoder = new MessageDecoder();

    @Override
    public ProtocolDecoder getDecoder(IoSession ioSession) throws Exception {
        return messageDecoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession ioSession) throws Exception {
        return messageEncoder;
    }
}
