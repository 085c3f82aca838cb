/*
 * Control request bean with every field held as a String, including opCmdParam as a single string
 * rather than a map; YunCtlMessage serializes it to JSON through JsonUtils.
 */
package com.mirolin.mindeye.message.protocal;

public class YunCtlRequest {
	private String deviceType;
	private String channelNo;
	private String opCmd;
	/**
	 * Setters store values as given with no parsing, so numeric commands or channels must already
	 * be in text form.
	 */
	private String opCmdParam;
	
	
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}
	public String getOpCmd() {
		return opCmd;
	}
	public void setOpCmd(String opCmd) {
		this.opCmd = opCmd;
	}
	public String getOpCmdParam() {
		return opCmdParam;
	}
	public void setOpCmdParam(String opCmdParam) {
		this.opCmdParam = opCmdParam;
	}
	
	
}
