/*
 * Response carrying a state byte and a String body, both set through setters, on top of the header
 * fields inherited from AbstractMessage.
 */
package com.mirolin.mindeye.message;

import org.apache.mina.core.buffer.IoBuffer;

public abstract class ResponseMessage extends TextMessage {
    private static final long serialVersionUID = -6955070141467416848L;

    /**
     * Holds the state byte as given; this class applies no range check.
     */
    private byte responseState;
    private String body;

    @Override
    public IoBuffer getMessage() {
        return null;
    }

    public byte getResponseState() {
        return responseState;
    }

    public void setResponseState(byte responseState) {
        this.responseState = responseState;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public ResponseMessage(short messageID, int capacity) {
        super(messageID, capacity);
    }

}
