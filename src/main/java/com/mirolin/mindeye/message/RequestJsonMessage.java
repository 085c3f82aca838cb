/*
 * Request whose body protocol type is set to JSON; encodeHead writes that byte after the message
 * type.
 */
package com.mirolin.mindeye.message;

public abstract class RequestJsonMessage extends RequestMessage {
    private static final long serialVersionUID = 8178642017891539323L;

    public RequestJsonMessage(short messageID, int capacity) {
        super(messageID, capacity);
        setBodyProtocolType(Protocal.Type.json.getValue());
    }

}
