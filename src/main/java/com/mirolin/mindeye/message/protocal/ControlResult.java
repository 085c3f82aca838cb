package com.mirolin.mindeye.message.protocal;

/**
 * 控制服务器返回的报文 (60): the same fields as the dispatcher's answer.
 */
public class ControlResult extends DispatcherResult {
}
