/*
 * Opens the app's secondary screens from the main activity. Each method builds an explicit intent
 * for one activity class and starts it with MainActivity as the context. No extras are passed and
 * no result is expected.
 */
package com.mirolin.mindeye.android.view;

import android.content.Intent;

import com.mirolin.mindeye.android.AboutusActivity;
import com.mirolin.mindeye.android.DemoActivity;
import com.mirolin.mindeye.android.FeedbackActivity;
import com.mirolin.mindeye.android.HelpActivity;
import com.mirolin.mindeye.android.LoginActivity;
import com.mirolin.mindeye.android.MainActivity;

/**
 * Description:主视图显示类
 */
public class MainView {

	/**
	 * Serves both as the context that each intent names and as the component that starts it.
	 */
	private MainActivity mainActivity;

	public MainView(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void showLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, LoginActivity.class);
		mainActivity.startActivity(intent);
	}

	public void showDemoActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, DemoActivity.class);
		mainActivity.startActivity(intent);
	}

	public void showHelpActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, HelpActivity.class);
		mainActivity.startActivity(intent);
	}

	public void showAboutusActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, AboutusActivity.class);
		mainActivity.startActivity(intent);
	}

	public void showFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, FeedbackActivity.class);
		mainActivity.startActivity(intent);
	}
	

}
