package com.mirolin.mindeye.message.protocal;

import java.util.List;

/**
 * Unset fields keep Java defaults: rootNodeInfo, childrenInfo and accountRight are null, while
 * videoViesNo, cwnm and heartBeatTime are 0. Callers must handle a null child list.
 */
public class LoginResponseBean {
	/**
	 * 调度中心生成的该账号对应的树形结构树的根节点
	 */
	private NodeInfo rootNodeInfo;
	/**
	 * 根节点的子节点集合信息
	 */
	private List<NodeInfo> childrenInfo;
	/**
	 * 可观看的辅助视频（前端）的路数
	 */
	private int videoViesNo;
	/**
	 * 可观看的辅助（后端）视频的路数
	 */
	private int cwnm;
	/**
	 * @return the rootNodeInfo
	 */
	public NodeInfo getRootNodeInfo() {
		return rootNodeInfo;
	}
	/**
	 * @param rootNodeInfo the rootNodeInfo to set
	 */
	public void setRootNodeInfo(NodeInfo rootNodeInfo) {
		this.rootNodeInfo = rootNodeInfo;
	}
	/**
	 * @return the childrenInfo
	 */
	public List<NodeInfo> getChildrenInfo() {
		// This returns the stored list itself, not a copy, so the caller and this bean share
		// changes.
		return childrenInfo;
	}
	/**
	 * @param childrenInfo the childrenInfo to set
	 */
	public void setChildrenInfo(List<NodeInfo> childrenInfo) {
		this.childrenInfo = childrenInfo;
	}
	/**
	 * @return the videoViesNo
	 */
	public int getVideoViesNo() {
		return videoViesNo;
	}
	/**
	 * @param videoViesNo the videoViesNo to set
	 */
	public void setVideoViesNo(int videoViesNo) {
		this.videoViesNo = videoViesNo;
	}
	/**
	 * @return the cwnm
	 */
	public int getCwnm() {
		return cwnm;
	}
	/**
	 * @param cwnm the cwnm to set
	 */
	public void setCwnm(int cwnm) {
		this.cwnm = cwnm;
	}
	
	private String accountRight;

	private int heartBeatTime;

	public String getAccountRight() {
		return accountRight;
	}
	public void setAccountRight(String accountRight) {
		this.accountRight = accountRight;
	}
	public int getHeartBeatTime() {
		return heartBeatTime;
	}
	public void setHeartBeatTime(int heartBeatTime) {
		this.heartBeatTime = heartBeatTime;
	}
	
	
}
