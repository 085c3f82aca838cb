/*
 * Holds a message's header fields and writes its frame into a MINA IoBuffer. initIoBuffer marks
 * the frame start and skips a 4-byte length slot, and encodeHead writes the ID, type, body
 * protocol and, except for keep-alive, the request id. encodeLength then returns to the mark and
 * fills in the length. Run these in that order on one buffer, with any further bytes written
 * before encodeLength.
 */
package com.mirolin.mindeye.message;

import java.io.Serializable;

import org.apache.mina.core.buffer.IoBuffer;

public abstract class AbstractMessage implements Message, Serializable {
    private static final long serialVersionUID = -9168172161959483718L;

    private short messageID;
    private byte bodyProtocolType;
    private byte messageType;
    private int messageLength;
    private long requestId;
    /**
     * Only the starting size; auto-expand lets the buffer grow past it.
     */
    protected int capacity = 1024;

    public void initIoBuffer() {
        buffer = IoBuffer.allocate(capacity);
        buffer.setAutoExpand(true);
        //设置标记，用于之后的设置大小
        buffer.mark();
        buffer.skip(4);
    }

    public void encodeHead() {
        buffer.putShort(getMessageID());
        buffer.put(getMessageType());
        buffer.put(getBodyProtocolType());
        // keep-alive messages carry no request id
        if (messageID != MessageID.KEEP_ALIVE_MSG_ID) {
            buffer.putLong(requestId);
        }
    }

    public IoBuffer encodeLength(IoBuffer buffer) {
        // With the mark at 0, a 12-byte head and 20 more bytes, end is 36 and 36-0-4 writes 32,
        // the count after the prefix; reset needs the mark from initIoBuffer.
        int end = buffer.position();
        buffer.reset();
        buffer.putInt(end - buffer.position() - 4);
        buffer.position(end);

        return buffer;
    }

    public IoBuffer buffer;

    public AbstractMessage(final short messageID, final int capacity) {
        setMessageID(messageID);
        setCapacity(capacity);
        // RequestMessage replaces this type in its own constructor.
        setMessageType(Message.Type.normal.getValue());
    }

    public short getMessageID() {
        return messageID;
    }

    public void setMessageID(short messageID) {
        this.messageID = messageID;
    }

    public byte getBodyProtocolType() {
        return bodyProtocolType;
    }

    public void setBodyProtocolType(byte bodyProtocolType) {
        this.bodyProtocolType = bodyProtocolType;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public int getMessageLength() {
        return messageLength;
    }

    public void setMessageLength(int messageLength) {
        this.messageLength = messageLength;
    }
}
