/*
 * Shows one static feedback help page from its layout and has no other behaviour.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * 帮助: 意见反馈
 */
public class FeedbackHelpPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_feedback_page_1);
	}
}
