package com.mirolin.mindeye.message.protocal;

/**
 * 调度服务器返回的报文
 */
public class DispatcherResult {
	/**
	 *  IP地址
	 */
	private String addr;
	/**
	 * 协议类型
	 */
	private int dspType;
	/**
	 * 端口号
	 */
	private int port; 
	/**
	 * 帐号类型 
	 */
	private int accountType;
	
	/**
	 * @return the addr
	 */
	public String getAddr() {
		// Unset fields keep Java defaults: addr is null, and dspType, port and accountType are 0.
		// Check them before use.
		return addr;
	}
	/**
	 * @param addr the addr to set
	 */
	public void setAddr(String addr) {
		this.addr = addr;
	}
	/**
	 * @return the dspType
	 */
	public int getDspType() {
		return dspType;
	}
	/**
	 * @param dspType the dspType to set
	 */
	public void setDspType(int dspType) {
		this.dspType = dspType;
	}
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		// No range check is made, so any int is stored, even outside 0 to 65535.
		this.port = port;
	}
	/**
	 * @return the accountType
	 */
	public int getAccountType() {
		return accountType;
	}
	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	
}
