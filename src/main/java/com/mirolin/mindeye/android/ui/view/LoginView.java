/*
 * Drives the login screen. login() first closes any earlier sessions, then checks the username
 * field, the password field and the network. It shows a spinner and runs a LoginFlowService on a
 * new thread with the credentials and a server list built from saved settings. The service reports
 * back through the handlers, and showErrorInfo or showErrorInfo700 turn each result into a toast
 * and dismiss the spinner. A result of 1 on the 700 handler saves the account, publishes the
 * UserInfo in TempValue under auth_userInfo and opens DemoActivity.
 */
package com.mirolin.mindeye.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mirolin.mindeye.android.DemoActivity;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.LoginFlowService;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.utils.NetUtils;
import com.mirolin.mindeye.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginView {

	private Activity activity;
	private ProgressDialog pDialog;
	private ViewUtils viewUtils;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ArrayList<String> list;

	private Thread thread;

	private UserInfo userInfo;
	/**
	 * Static, so all instances share one list; setHostInfo replaces it on every login before it is
	 * handed to the service.
	 */
	private static List<Map<String, String>> serverList;

	private String username;
	private String password;

	/**
	 * These handlers use the no-argument Handler constructor while this object is built, so their
	 * messages run on the looper of the constructing thread. That thread must have a looper,
	 * normally the UI thread, which is what lets the worker thread's results reach the views.
	 */
	private Handler handler = new UIHandler();
	private Handler handlerToast_700 = new HandlerToast_700();
	private Handler handlerToast = new ToastHandler();

	public static String loginAccount;

	public LoginView(Activity activity) {
		this.activity = activity;
	}

	public boolean checkNetwork() {
		NetUtils netUtils = new NetUtils(activity);
		if (!netUtils.isAvailable()) {
			new ViewUtils(activity).showToast(R.string.network_is_unavailable);
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	public void login() {
		closeConnect();
		// Each check shows its own toast and focuses its field on failure, so returning here needs
		// no further message.
		if (!checkUsername()) {
			return;
		}
		if (!checkPassword()) {
			return;
		}
		if (checkNetwork()) {
			showDialog();

			userInfo = new UserInfo();
			userInfo.setAccount(username);
			userInfo.setPwd(password);
			loginAccount = username;
			// Must run before the list is given to the service, since this is where serverList is
			// rebuilt from preferences.
			setHostInfo();

			LoginFlowService loginFlowService = new LoginFlowService();
			loginFlowService.setServerList(serverList);
			loginFlowService.setUserInfo(userInfo);
			loginFlowService.setHandler(handler);
			loginFlowService.setHandlerToast_700(handlerToast_700);

			// Nothing here waits for or stops this thread; its results come back only through the
			// handlers.
			thread = new Thread(loginFlowService);
			thread.start();
		}
	}

	public void setHostInfo() {
		sharedPreferences = activity.getSharedPreferences("userHostSetting",
				Context.MODE_PRIVATE);
		// The host2/port2 entry goes first and host1/port1 second. A missing preference falls back
		// to the Constant default, so with no saved settings the list is server2.example:36000,
		// then server1.example:36000.
		serverList = new ArrayList<Map<String, String>>();
		Map<String, String> serverlocal_address2 = new HashMap<String, String>();
		serverlocal_address2.put("serverIp",
				sharedPreferences.getString("host2", Constant.DEF_HOST2));
		serverlocal_address2.put("serverPort",
				sharedPreferences.getString("port2", Constant.DEF_PORT2));
		serverList.add(serverlocal_address2);
		Map<String, String> serverlocal_address1 = new HashMap<String, String>();
		serverlocal_address1.put("serverIp",
				sharedPreferences.getString("host1", Constant.DEF_HOST1));
		serverlocal_address1.put("serverPort",
				sharedPreferences.getString("port1", Constant.DEF_PORT1));
		serverList.add(serverlocal_address1);

	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showErrorInfo(msg.what);
		}
	}

	class HandlerToast_700 extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showErrorInfo700(msg.what);
		}
	}

	class ToastHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Only code 0 shows a message; other codes are ignored.
			switch (msg.what) {
			case 0: {
				Toast toast = Toast.makeText(activity, "服务器无响应，请重试",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			}
		}
	}

	public void showErrorInfo(int result) {
		viewUtils = new ViewUtils(activity);
		// Codes -1, 2 and 3 map to messages; any other code shows nothing but still dismisses the
		// spinner.
		switch (result) {
		case -1:
			viewUtils.showToast(R.string.error_login_dispatch_no);
			break;
		case 2:
			viewUtils.showToast(R.string.error_login_account_no);
			break;
		case 3:
			viewUtils.showToast(R.string.error_login_account_expired);
			break;
		}
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	public void showErrorInfo700(int result) {
		viewUtils = new ViewUtils(activity);
		// Code 1 is the only success path. Codes 2 to 5 and 100 map to fixed messages, and -1 maps
		// to the same message as in showErrorInfo.
		switch (result) {
		case -1:
			viewUtils.showToast(R.string.error_login_dispatch_no);
			break;
		case 2:
			viewUtils.showToast(R.string.error_login_AccountOK_PwdWrong);
			break;
		case 3:
			viewUtils.showToast(R.string.error_login_account_no1);
			break;
		case 4:
			viewUtils.showToast(R.string.error_login_account_expired);
			break;
		case 5:
			viewUtils.showToast(R.string.error_login_person_full);
			break;
		case 1:
			saveUserInfo();
			setTempData();
			dispatcherView();
			break;
		case 100:
			viewUtils.showToast(R.string.error_data_paser_fail);
			break;
		default:
			// Code 0 and negative codes other than -1 fall through with no toast. Above 5 the id
			// is the base plus the code, so 6 gives 2131296297, and that id must exist as a string
			// resource or the toast call throws.
			if (result > 5) {
				// messages for codes above 5 are consecutive string resources
				viewUtils.showToast(2131296291 + result);
				break;
			}

		}
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	public void getUserInfoStore() {
		// Every key in the userInfo preferences is an account name, so this lists all remembered
		// accounts, whether or not a password was kept for them.
		list = new ArrayList<String>();
		sharedPreferences = activity.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		Map<String, ?> userMap = sharedPreferences.getAll();
		for (@SuppressWarnings("rawtypes")
		Iterator iter = userMap.entrySet().iterator(); iter.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, ?> user = (Map.Entry<String, ?>) iter.next();
			list.add(user.getKey());
		}
	}

	public void saveUserInfo() {
		sharedPreferences = activity.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// If the box is checked, the password is kept. If it is unchecked, an empty string is
		// stored, so the account is still listed by getUserInfoStore but has no password. Logging
		// in again overwrites the same key.
		if (isChecked()) {
			editor.putString(userInfo.getAccount(), userInfo.getPwd());
		} else {
			editor.putString(userInfo.getAccount(), "");
		}
		editor.commit();
	}

	public void setTempData() {
		// closeConnect disconnects and removes this entry at the next login.
		TempValue.getTempMap().put("auth_userInfo", userInfo);
	}

	public void closeConnect() {
		// A session is disconnected only if it has a connection whose connector is still active;
		// an inactive or unconnected entry is just removed.
		if (TempValue.getTempMap().containsKey("userInfo")) {
			UserInfo userInfo = (UserInfo) TempValue.getTempMap().get(
					"userInfo");
			if (userInfo.getClientConnection() != null
					&& userInfo.getClientConnection().getConnector().isActive()) {
				userInfo.getClientConnection().disConnection();
			}
			TempValue.getTempMap().remove("userInfo");
		}
		if (TempValue.getTempMap().containsKey("auth_userInfo")) {
			UserInfo userInfo = (UserInfo) TempValue.getTempMap().get(
					"auth_userInfo");
			if (userInfo.getClientConnection() != null
					&& userInfo.getClientConnection().getConnector().isActive()) {
				userInfo.getClientConnection().disConnection();
			}
			TempValue.getTempMap().remove("auth_userInfo");
		}
		// Here only the connection is closed; the entry stays in TempValue.
		if (TempValue.getTempMap().containsKey("demo_userInfo")) {
			UserInfo userInfo = (UserInfo) TempValue.getTempMap().get(
					"demo_userInfo");
			if (userInfo.getClientConnection() != null
					&& userInfo.getClientConnection().getConnector().isActive()) {
				userInfo.getClientConnection().disConnection();
			}
		}
	}

	public void dispatcherView() {
		Intent intent = new Intent();
		intent.setClass(activity, DemoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("redirect", "login");
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Only drops references; a login thread that is still running is not interrupted.
	 */
	public void clear() {
		thread = null;
		handler = null;
		viewUtils = null;
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public boolean isChecked() {
		// The activity's layout must contain this checkbox; otherwise findViewById returns null
		// and the next call throws.
		CheckBox checkBox = (CheckBox) activity
				.findViewById(R.id.login_custom_checkbox);
		return checkBox.isChecked();
	}

	private boolean checkUsername() {
		EditText editText = (EditText) activity
				.findViewById(R.id.login_username_text);
		String username = editText.getText().toString();
		// Input is not trimmed, so a name made only of spaces passes.
		if (username == null || "".equals(username)) {
			new ViewUtils(activity)
					.showToast(R.string.error_login_empty_username);
			editText.requestFocus();
			return Boolean.FALSE;
		}
		this.username = username;
		return Boolean.TRUE;
	}

	private boolean checkPassword() {
		EditText editText = (EditText) activity
				.findViewById(R.id.login_password_text);
		String password = editText.getText().toString();
		if (password == null || "".equals(password)) {
			new ViewUtils(activity)
					.showToast(R.string.error_login_empty_password);
			editText.requestFocus();
			return Boolean.FALSE;
		}
		this.password = password;
		return Boolean.TRUE;
	}

	/**
	 * Back or a touch outside cancels it, which only hides the spinner; the login thread keeps
	 * running and its result still arrives.
	 */
	private void showDialog() {
		pDialog = new ProgressDialog(activity);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("登陆中， 请稍后......");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(true);
		pDialog.show();
	}

}
