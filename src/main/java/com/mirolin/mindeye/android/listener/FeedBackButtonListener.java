/*
 * Checks the feedback form in the given activity, builds a text report from the form and the
 * device, and mails it on a background thread. That thread reports the outcome back through the
 * listener's handler, which shows a toast. Picture paths come from a static array that other code
 * is expected to fill before the click.
 */
package com.mirolin.mindeye.android.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.utils.AppUtils;
import com.mirolin.mindeye.android.utils.NetUtils;
import com.mirolin.mindeye.android.utils.PhoneUtil;
import com.mirolin.mindeye.android.utils.ViewUtils;
import com.mirolin.mindeye.android.utils.mail.FeedBackMail;

@SuppressLint("HandlerLeak")
public class FeedBackButtonListener implements View.OnClickListener {
    private static final String TAG = "FeedBackButtonListener";
    private Activity activity;
    /**
     * Shared by every instance, with four slots; empty (null) slots are skipped when logging and
     * are handed to the mail task as they are.
     */
    public static String[] picPath = new String[4];

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * listener. Messages from the mail thread therefore run here on that thread, where toasts are
     * allowed.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // 0：邮件发送成功；1：邮件发送失败
            switch (msg.what) {
                case 0:
                    new ViewUtils(activity).showToast(R.string.success_feedback_sendMail);
                    break;
                case 1:
                    new ViewUtils(activity).showToast(R.string.error_feedback_sendMail_fail);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public FeedBackButtonListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: " + v.getContentDescription());
        checkForm();
    }

    private void checkForm(){
        EditText feedbackMobileText = (EditText) activity.findViewById(R.id.feedback_mobile_text);
        // Only an exactly empty field is rejected; a value of spaces passes.
        if ("".equals(feedbackMobileText.getText().toString())){
            new ViewUtils(activity).showToast(R.string.error_feedback_empty_mobile);
            feedbackMobileText.requestFocus();
            return;
        }
        EditText feedbackContentText = (EditText) activity.findViewById(R.id.feedback_content_text);
        if ("".equals(feedbackContentText.getText().toString())){
            new ViewUtils(activity).showToast(R.string.error_feedback_empty_content);
            feedbackContentText.requestFocus();
            return;
        }

        boolean isNetConnect = new NetUtils(activity).checkNetConnection();
        // No connection ends the click with nothing sent and no toast from this method.
        if (!isNetConnect){
            return;
        }

        // The mobile and content fields each end with an HTML line break. Device, phone number,
        // IMEI, network and version facts follow as comma-separated "label: value" pairs.
        StringBuffer sb = new StringBuffer();
        sb.append(feedbackMobileText.getText().toString() + "<br/>");
        sb.append(feedbackContentText.getText().toString() + "<br/>");
        sb.append(PhoneUtil.getInfo());

        PhoneUtil phone= new PhoneUtil(activity);
        sb.append(",");
        sb.append("phoneNum: "+ phone.getPhoneNum());
        sb.append(",");
        sb.append("IMEI: "+ phone.getIMEI());

        NetUtils netInfo= new NetUtils(activity);
        sb.append(",");
        sb.append("netInfo: "+ netInfo.getInfo());
        // If the package name can't be found, only the version pair is left out and sending goes
        // on.
        try {
            sb.append(",");
            sb.append("App version: " + new AppUtils(activity).getVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, sb.toString());
        for (String path : picPath) {
            if (path != null) {
                Log.d(TAG, path);
            }
        }
        // 启动 发送邮件 线程
        new Thread(new FeedBackMail(handler, sb.toString(), picPath)).start();
    }
}
