/*
 * Empty abstract base for the stream handlers, the video and voice adapters.
 */
package com.mirolin.mindeye.common.connection;

public abstract class BinaryIoHandlerAdapter 
																								extends BaseIoHandlerAdapter{
}
