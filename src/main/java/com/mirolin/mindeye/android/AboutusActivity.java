/*
 * Shows the about screen: its back button goes to BackButtonListener, and AUListView, built with
 * this activity, fills in and shows the list.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.BackButtonListener;
import com.mirolin.mindeye.android.view.AUListView;

/**
 * 关于我们
 */
public class AboutusActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		findViewById(R.id.back_aboutus).setOnClickListener(new BackButtonListener(this));
		new AUListView(this).show();
	}
}
