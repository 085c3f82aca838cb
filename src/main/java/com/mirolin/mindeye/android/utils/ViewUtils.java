/*
 * Small helpers bound to one activity for showing toasts and building plain TextViews.
 */
package com.mirolin.mindeye.android.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ViewUtils {

	private Activity activity;

	public ViewUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 显示标准信息
	 * 
	 * @param resId
	 */
	public void showToast(int resId) {
		// resId must name a string resource, since makeText looks it up and throws if no resource
		// has that id.
		Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_LONG);
		toast.show();
		toast.setGravity(Gravity.TOP, 0, 0);
	}

	/**
	 * 创建TextView
	 * 
	 * @param text
	 * @return
	 */
	public TextView creaTextView(CharSequence text) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		return textView;
	}

}
