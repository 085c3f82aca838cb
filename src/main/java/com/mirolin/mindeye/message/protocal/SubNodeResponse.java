/*
 * Child-node answer: the fields of SubNodeList plus a node type.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 子节点查询响应 (701)
 */
public class SubNodeResponse extends SubNodeList {
	private int nodeType;

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}
}
