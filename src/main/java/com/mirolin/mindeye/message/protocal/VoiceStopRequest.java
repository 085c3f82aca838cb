package com.mirolin.mindeye.message.protocal;

/**
 * 对讲停止请求 (1531): the same body as the talk apply.
 */
public class VoiceStopRequest extends VoiceApplyRequest {
}
