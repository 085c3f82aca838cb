/*
 * A node of the display tree. It holds its id, title, parent, children, display flags such as
 * expanded, and the NodeInfo it shows. addChild is the only method that links a parent and a
 * child.
 */
package com.mirolin.mindeye.android.view;

import com.mirolin.mindeye.message.protocal.NodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点: one row of the organisation tree, its node info and its children
 */
public class TreeElement {

	private String id;
	private String outlineTitle;
	private boolean mhasChild;
	private boolean expanded;
	private int level;
	private int positionInChildList;
	private TreeElement parent;
	/**
	 * Starts empty, and getChildList returns this same list. Callers who add to it directly
	 * therefore skip the parent and level setup that addChild does.
	 */
	private List<TreeElement> childList = new ArrayList<TreeElement>();
	private NodeInfo nodeInfo;

	public TreeElement(String id, String outlineTitle) {
		this.id = id;
		this.outlineTitle = outlineTitle;
	}

	/**
	 * 添加子节点: the child gets this node as parent and sits one level below it
	 */
	public void addChild(TreeElement child) {
		childList.add(child);
		mhasChild = true;
		child.parent = this;
		// The level is copied when the child is added and is never updated afterwards. Built top
		// down, a tree gets root 0, child 1, grandchild 2. But a grandchild added to its parent
		// before that parent joins the root keeps level 1.
		child.level = level + 1;
	}

	public String getId() {
		return id;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPositionInChildList() {
		return positionInChildList;
	}

	public void setPositionInChildList(int positionInChildList) {
		this.positionInChildList = positionInChildList;
	}

	public TreeElement getParent() {
		return parent;
	}

	public List<TreeElement> getChildList() {
		return childList;
	}

	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	public void setNodeInfo(NodeInfo nodeInfo) {
		this.nodeInfo = nodeInfo;
	}
}
