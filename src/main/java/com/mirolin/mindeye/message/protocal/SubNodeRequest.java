/*
 * Body of the child-node query: the id of the node to expand and its node type, both set by the
 * caller.
 */
package com.mirolin.mindeye.message.protocal;

/**
 * 子节点查询请求 (701)
 */
public class SubNodeRequest {
	private String nodeID;
	private int nodeType;

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}
}
