/*
 * Shows a help screen by setting one fixed layout as the activity's content when it is created.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * 帮助: 语音控制
 */
public class VoiceHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_voice_page_1);
	}
}
