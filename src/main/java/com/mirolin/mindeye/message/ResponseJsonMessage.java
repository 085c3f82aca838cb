/*
 * Concrete response with no additions; it sets no body protocol type, so that field stays 0 unless
 * set later.
 */
package com.mirolin.mindeye.message;

public class ResponseJsonMessage extends ResponseMessage {
    private static final long serialVersionUID = 7915324079817504150L;

    public ResponseJsonMessage(short messageID, int capacity) {
        super(messageID, capacity);
    }

}
