/*
 * Extends MinaClientConnection with nothing but a static connected flag, which starts as false and
 * is shared by all instances.
 */
package com.mirolin.mindeye.message.service;

import com.mirolin.mindeye.message.mina.connection.MinaClientConnection;

/**
 * 长链接SDK
 */
public class MindeyeClient extends MinaClientConnection
{

	public static boolean isConnected = false;
}
