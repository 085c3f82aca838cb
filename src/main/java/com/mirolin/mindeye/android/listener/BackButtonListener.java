/*
 * Closes the activity it was given whenever the view it is attached to is clicked.
 */
package com.mirolin.mindeye.android.listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class BackButtonListener implements View.OnClickListener {
    private static final String TAG = "BackButtonListener";
    private Activity activity;

    public BackButtonListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: " + v.getContentDescription());
        // Logs the view's content description first, so a view without one logs "null".
        activity.finish();
    }
}
