/*
 * Layer between AbstractMessage and the request and response bases, adding only a constructor.
 */
package com.mirolin.mindeye.message;

public abstract class TextMessage extends AbstractMessage {
    private static final long serialVersionUID = 5588524610411994698L;

    public TextMessage(short messageID, int capacity) {
        super(messageID, capacity);
    }
}
