package com.mirolin.mindeye.message.protocal;

import java.util.List;

public class SubNodeList {
	/**
	 * 子节点列表
	 */
	private List<NodeInfo> subNodesList;

	/**
	 * @return the subNodesList
	 */
	public List<NodeInfo> getSubNodesList() {
		// Null until set. The list is returned as stored, so callers share it.
		return subNodesList;
	}

	/**
	 * @param subNodesList the subNodesList to set
	 */
	public void setSubNodesList(List<NodeInfo> subNodesList) {
		this.subNodesList = subNodesList;
	}
	
}
