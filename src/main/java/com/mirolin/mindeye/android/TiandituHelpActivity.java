/*
 * Shows one static help page for the map controls from its layout and has no other behaviour.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * 帮助: 天地图控制
 */
public class TiandituHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_tianditu_page_1);
	}
}
