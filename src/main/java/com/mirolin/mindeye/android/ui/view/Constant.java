/*
 * Holds the default hosts and ports used when no server settings are saved, and turns a host name
 * into its numeric address string.
 */
package com.mirolin.mindeye.android.ui.view;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Constant {
	
	public static final String DEF_HOST1 = "server1.example";
	public static final String DEF_HOST2 = "server2.example";
	
	public static final String DEF_PORT1 = "36000";
	public static final String DEF_PORT2 = "36000";
	
	// Resolves the host and returns its address in dotted decimal form
	public static final String getIpAddr(String host) throws UnknownHostException{
		InetAddress inetAddr = InetAddress.getByName(host);
		byte[] addr = inetAddr.getAddress();
		String ipAddr = "";            
		for(int i = 0 ; i < addr.length ; i ++){
			if(i > 0)ipAddr += ".";
			// The & 0xFF turns the signed byte into 0 to 255, so a byte of -64 prints as 192, not
			// -64.
			ipAddr += addr[i]&0xFF;
		}
		return ipAddr;
	}
	
}
