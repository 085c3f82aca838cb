/*
 * Shows one static help page for video controls from its layout and has no other behaviour.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * 帮助: 视频控制
 */
public class VideoCtlHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_video_ctl_page_1);
	}
}
