package com.mirolin.mindeye.message.protocal;

/**
 * 远程回放请求 (803): the fields of the answer that the client sets (deviceID, channelNo, streamType,
 * start, end as yyyy-MM-dd HH:mm:ss, connectType); fastjson leaves the unset ones out.
 */
public class VideoPlayBackRequest extends VideoPlayBackResponse {
}
