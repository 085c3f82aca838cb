/*
 * Launcher menu: six buttons share one listener class that switches on the clicked view's id.
 * MainView opens the login, demo, help, about and feedback screens, and ViewCtlUtils opens the
 * map. Creating the activity also starts an update check through UpdateManager.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.setting.UpdateManager;
import com.mirolin.mindeye.android.view.MainView;
import com.mirolin.mindeye.android.view.ViewCtlUtils;

/**
 * 主菜单: the launcher screen; opening it starts the update check
 */
public class MainActivity extends Activity {

	private MainView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainView = new MainView(this);

		// Each button gets its own MainClickListener, but all branch only on v.getId(), so they
		// behave the same.
		findViewById(R.id.main_button_login).setOnClickListener(new MainClickListener());
		findViewById(R.id.main_button_demo).setOnClickListener(new MainClickListener());
		findViewById(R.id.main_button_tianditu).setOnClickListener(new MainClickListener());
		findViewById(R.id.main_button_help).setOnClickListener(new MainClickListener());
		findViewById(R.id.main_button_aboutus).setOnClickListener(new MainClickListener());
		findViewById(R.id.main_button_feedback).setOnClickListener(new MainClickListener());

		UpdateManager mUpdateManager = new UpdateManager(this);
		// The manager is passed to its own method as the argument; the check runs on every
		// onCreate of this activity.
		mUpdateManager.checkUpdateInfo(mUpdateManager);
	}

	class MainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An id not listed below matches no case, and the click does nothing.
			switch (v.getId()) {
			case R.id.main_button_login:
				mainView.showLoginActivity();
				break;
			case R.id.main_button_demo:
				mainView.showDemoActivity();
				break;
			case R.id.main_button_tianditu:
				new ViewCtlUtils().showTiandituMapActivity(MainActivity.this);
				break;
			case R.id.main_button_help:
				mainView.showHelpActivity();
				break;
			case R.id.main_button_aboutus:
				mainView.showAboutusActivity();
				break;
			case R.id.main_button_feedback:
				mainView.showFeedbackActivity();
				break;
			}
		}
	}
}
