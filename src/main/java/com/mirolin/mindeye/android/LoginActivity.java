/*
 * Login screen that wires up its buttons. The login button calls LoginView.login, and the arrow
 * goes to LoginArrowListener. The reset-password and settings buttons open ResetPwdActivity and
 * UserSettingActivity. LoginView is created once per screen and cleared in onDestroy.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.BackButtonListener;
import com.mirolin.mindeye.android.listener.LoginArrowListener;
import com.mirolin.mindeye.android.ui.view.LoginView;

/**
 * 用户登录: LoginView does the login; the arrow lists the remembered accounts
 */
public class LoginActivity extends Activity {

	private LoginView loginView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Created before the listeners below, since the login button's listener calls it.
		loginView = new LoginView(this);

		findViewById(R.id.back_login).setOnClickListener(new BackButtonListener(this));
		findViewById(R.id.login_arrow).setOnClickListener(new LoginArrowListener(this));
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginView.login();
			}
		});
		findViewById(R.id.login_resetpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ResetPwdActivity.class));
			}
		});
		findViewById(R.id.menu_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, UserSettingActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loginView is always set in onCreate, so it is not null here; clear runs on every destroy
		// of this screen.
		loginView.clear();
	}
}
