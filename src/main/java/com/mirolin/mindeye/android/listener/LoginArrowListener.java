/*
 * Opens the login popup anchored to the stored activity each time the arrow view is clicked.
 */
package com.mirolin.mindeye.android.listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.mirolin.mindeye.android.view.LoginPopupWindow;

/**
 * 登录箭头按钮监听器，点击后弹出 LoginPopupWindow
 */
public class LoginArrowListener implements View.OnClickListener {
    private static final String TAG = "LoginArrowListener";
    private Activity activity;

    public LoginArrowListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: " + v.getContentDescription());
        // A new popup object is built on every click, so no popup state carries over between
        // clicks.
        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(activity);
        loginPopupWindow.popupWindwShowing();
    }
}
