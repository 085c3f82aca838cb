/*
 * Shows a help page by setting one fixed layout as the activity's content at creation, with no
 * other behaviour.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * 帮助: 云台控制
 */
public class YuntaiHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_yun_tai_page_1);
	}
}
