package com.mirolin.mindeye.common.connection;

/**
 * 
 * 字符型的IoHandlerAdapter
 *
 */
public abstract class TextIoHandlerAdapter extends BaseIoHandlerAdapter{
}
