/*
 * Control request bean serialized by YunCtlMapMessage. Device type, channel and command are ints,
 * and the command parameters are an untyped Map whose entries are passed to JsonUtils as stored.
 */
package com.mirolin.mindeye.message.protocal;

import java.util.Map;

public class YunCtlMapRequest {
	private int deviceType;
	private int channelNo;
	private int opCmd;
	/**
	 * Raw Map type, so no element types are checked; the setter keeps the given map itself, so
	 * later edits to it appear in the next serialized frame.
	 */
	private Map opCmdParam;
	
	
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}
	public int getOpCmd() {
		return opCmd;
	}
	public void setOpCmd(int opCmd) {
		this.opCmd = opCmd;
	}
	public Map getOpCmdParam() {
		return opCmdParam;
	}
	public void setOpCmdParam(Map opCmdParam) {
		this.opCmdParam = opCmdParam;
	}
	
	
}
