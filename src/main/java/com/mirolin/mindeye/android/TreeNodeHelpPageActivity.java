/*
 * Shows one static help page explaining tree nodes from its layout and has no other behaviour.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * 帮助: 树节点说明
 */
public class TreeNodeHelpPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_tree_node_page_1);
	}
}
