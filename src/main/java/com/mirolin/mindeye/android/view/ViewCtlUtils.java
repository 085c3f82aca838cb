/*
 * Opens the app's screens from a given activity with explicit intents that carry no extras.
 * showMainActivity also finishes the caller, so back does not return to it. The map and video
 * launches leave the caller open beneath the new screen.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.content.Intent;

import com.mirolin.mindeye.android.MainActivity;
import com.mirolin.mindeye.android.TiandituActivity;
import com.mirolin.mindeye.android.VideoCtrlActivity;

public class ViewCtlUtils {

    public void showMainActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public void showTiandituMapActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TiandituActivity.class);
        activity.startActivity(intent);
    }

    public void showVideo(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, VideoCtrlActivity.class);
        activity.startActivity(intent);
    }
}
