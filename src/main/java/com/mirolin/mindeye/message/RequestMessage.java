/*
 * Base for requests: sets the message type to request and takes its request id from
 * StringUtils.nextID at construction, which encodeHead writes for non-keep-alive IDs.
 */
package com.mirolin.mindeye.message;

import com.mirolin.mindeye.message.protocal.util.StringUtils;

public abstract class RequestMessage extends TextMessage {
    private static final long serialVersionUID = 8141331861190372751L;

    public RequestMessage(short messageID, int capacity) {
        super(messageID, capacity);
        setMessageType(Message.Type.request.getValue());
        setRequestId(StringUtils.nextID());
    }

}
