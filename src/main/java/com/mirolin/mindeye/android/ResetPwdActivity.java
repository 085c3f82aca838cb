/*
 * Collects an account, the old password and a new password, then changes the password in two
 * stages over a server connection. A click on the reset button checks that all three fields are
 * filled and copies them into the fields and a new UserInfo. reConnection then starts a
 * LoginFlowService thread that logs in with the old password. The service reports an outcome code
 * through handler, which calls showErrorInfo on the UI thread. Only code 1 goes on to send a
 * ResetPwdMessage and show a toast for the reply, so account, ypwd and npwd must be set before
 * reConnection runs, because that later thread reads them.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.ui.service.LoginFlowService;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.ui.view.LoginView;
import com.mirolin.mindeye.android.utils.NetUtils;
import com.mirolin.mindeye.android.utils.ViewUtils;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.ResetPwd;
import com.mirolin.mindeye.message.protocal.ResetPwdMessage;
import com.mirolin.mindeye.message.protocal.util.MD5;

public class ResetPwdActivity extends Activity {

	private LoginFlowService loginFlowService;
	private UserInfo userInfo;
	private ViewUtils viewUtils;
	/**
	 * Kept apart from userInfo so that the reset request, sent after the login finishes, still has
	 * the typed text to hash; ypwd holds the old password and npwd the new one.
	 */
	private String account;
	private String ypwd;
	private String npwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reset_pwd);
		Button button_back = (Button) this.findViewById(R.id.back_login);
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetPwdActivity.this.finish();
			}

		});
		final EditText accountText = (EditText) this
				.findViewById(R.id.resetpwd_username_text);
		final EditText oldpwdText = (EditText) this
				.findViewById(R.id.resetpwd_oldpassword_text);
		final EditText passwordText = (EditText) this
				.findViewById(R.id.resetpwd_password_text);

		Button resetpwd_button = (Button) this.findViewById(R.id.resetpwd_button);
		resetpwd_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fields are checked in order: account, then old password, then new password.
				// Each empty one ends the click with a top-aligned toast, so only the first gap is
				// reported.
				if (accountText.getText().toString() == null || "".equals(accountText.getText().toString())) {
					Toast toast = Toast.makeText(ResetPwdActivity.this, "请您输入用户名", Toast.LENGTH_LONG);
					toast.show();
					toast.setGravity(Gravity.TOP, 0, 0);
					return;
				}
				if (oldpwdText.getText().toString() == null || "".equals(oldpwdText.getText().toString())) {
					Toast toast = Toast.makeText(ResetPwdActivity.this, "请您输入原密码", Toast.LENGTH_LONG);
					toast.show();
					toast.setGravity(Gravity.TOP, 0, 0);
					return;
				}
				if (passwordText.getText().toString() == null || "".equals(passwordText.getText().toString())) {
					Toast toast = Toast.makeText(ResetPwdActivity.this, "请您输入新密码", Toast.LENGTH_LONG);
					toast.show();
					toast.setGravity(Gravity.TOP, 0, 0);
					return;
				}
				userInfo = new UserInfo();
				userInfo.setAccount(accountText.getText().toString());
				// The old password goes into UserInfo because the login started by reConnection
				// uses it.
				userInfo.setPwd(oldpwdText.getText().toString());
				account = accountText.getText().toString();
				ypwd = oldpwdText.getText().toString();
				npwd = passwordText.getText().toString();
				reConnection();
			}

		});

	}

	/**
	 * LoginFlowService receives this handler for both of its message setters; msg.what carries the
	 * outcome code passed to showErrorInfo. The reset reply is also posted through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showErrorInfo(msg.what);
		}

	};

	/**
	 * Returns true when NetUtils reports a network. Otherwise it shows the network-unavailable
	 * toast and returns false, so callers need not warn again.
	 */
	public boolean checkNetwork() {
		NetUtils netUtils = new NetUtils(this);
		boolean flag = Boolean.FALSE;
		if (!netUtils.isAvailable()) {
			new ViewUtils(this).showToast(R.string.network_is_unavailable);
		} else {
			flag = Boolean.TRUE;
		}
		return flag;
	}

	public void reConnection() {
		boolean hasNetwork = checkNetwork();
		if (hasNetwork) {
			// A login thread starts only when the UserInfo has no client connection or its
			// connector is inactive. With an active connector nothing starts and no code reaches
			// handler.
			if ((userInfo.getClientConnection() == null)
					|| (!userInfo.getClientConnection().getConnector()
							.isActive())) {
				loginFlowService = new LoginFlowService();
				loginFlowService.setUserInfo(userInfo);
				loginFlowService.setHandler(handler);
				loginFlowService.setHandlerToast_700(handler);
				LoginView.loginAccount = userInfo.getAccount();
				Thread thread = new Thread(loginFlowService);
				thread.start();
			}
		} else {
			// Without a network the click ends here, after the toast from checkNetwork.
			Log.d("", "无网络-------------------->>>>>");
		}

	}

	/**
	 * Maps each code to a string-resource toast; codes not listed show nothing.
	 */
	public void showErrorInfo(int result) {
		viewUtils = new ViewUtils(this);
		if (result == -1) {
			viewUtils.showToast(R.string.error_login_dispatch_no);
		} else if (result == 2) {
			viewUtils.showToast(R.string.error_login_account_no);
		} else if (result == 3) {
			viewUtils.showToast(R.string.error_login_account_expired);
		} else if (result == 4) {
			viewUtils.showToast(R.string.error_login_account_or_password_error);
		} else if (result == 100) {
			viewUtils.showToast(R.string.error_data_paser_fail);
		} else if (result == 1) {
			// The request waits for the server's answer, so it is sent on a worker thread and the
			// answer is shown on the UI thread through handler.
			new Thread() {
				public void run() {
					ResetPwd resetPwd = new ResetPwd();
					resetPwd.setAccount(account);
					resetPwd.setYpwd(MD5.MD5Encode(ypwd));
					// Both passwords go out only as MD5.MD5Encode digests.
					resetPwd.setNpwd(MD5.MD5Encode(npwd));
					ResetPwdMessage resetPwdMessage = new ResetPwdMessage();
					resetPwdMessage.setResetPwd(resetPwd);
					final ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) userInfo.getClientConnection().getBaseIoHandlerAdapter().send(resetPwdMessage);
					// A null reply, or a state other than 1, 2 or 3, shows no toast. Each of those
					// three states has its own top-aligned message.
					handler.post(new Runnable() {
						public void run() {
							if (responseJsonMessage != null) {
								byte responseState = responseJsonMessage.getResponseState();
								if (responseState == 1) {
									Toast toast = Toast.makeText(ResetPwdActivity.this, "密码修改成功", Toast.LENGTH_LONG);
									toast.show();
									toast.setGravity(Gravity.TOP, 0, 0);
								} else if(responseState == 2) {
									Toast toast = Toast.makeText(ResetPwdActivity.this, "用户不存在", Toast.LENGTH_LONG);
									toast.show();
									toast.setGravity(Gravity.TOP, 0, 0);
								} else if(responseState == 3) {
									Toast toast = Toast.makeText(ResetPwdActivity.this, "原始密码错误", Toast.LENGTH_LONG);
									toast.show();
									toast.setGravity(Gravity.TOP, 0, 0);
								}
							}
						}
					});
				}
			}.start();
		}
	}
}
