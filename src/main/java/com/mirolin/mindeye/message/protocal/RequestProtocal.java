package com.mirolin.mindeye.message.protocal;

/*
 * 请求协议类
 */
public class RequestProtocal {

}
