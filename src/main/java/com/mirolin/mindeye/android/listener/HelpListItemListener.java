/*
 * Opens one help screen for each of seven fixed entries in a help list. The choice is made from
 * the clicked item's id through a chain of comparisons. Each branch starts one activity from the
 * stored activity with an explicit Intent.
 */
package com.mirolin.mindeye.android.listener;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.mirolin.mindeye.android.FeedbackHelpPageActivity;
import com.mirolin.mindeye.android.HelpLoginActivity;
import com.mirolin.mindeye.android.TiandituHelpActivity;
import com.mirolin.mindeye.android.TreeNodeHelpPageActivity;
import com.mirolin.mindeye.android.VideoCtlHelpActivity;
import com.mirolin.mindeye.android.VoiceHelpActivity;
import com.mirolin.mindeye.android.YuntaiHelpActivity;

public class HelpListItemListener implements AdapterView.OnItemClickListener {
    private static final String TAG = "HelpListItemListener";
    private Activity activity;

    public HelpListItemListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs the adapter's item at the clicked position, while the branch below goes by the row
        // id instead.
        Log.d(TAG, "onClick: " + parent.getItemAtPosition(position));

        // Ids 0 to 6 map to the seven pages in order, for example id 3 opens the pan-tilt help
        // page. Any other id does nothing. The mapping only lines up with the list if the
        // adapter's ids equal the row order.
        if (id == 0L){
            // 登陆帮助
            showLoginHelpPage();
        } else if(id == 1L){
            // 树节点说明
            showTreeNodeHelpPage();
        }else if(id == 2L){
            // 视频控制
            showVideoCtlHelpPage();
        }else if(id == 3L){
            // 云台控制
            showYuntaiHelpPage();
        }else if(id == 4L){
            // 语音控制
            showVoiceHelpPage();
        }else if(id == 5L){
            // 天地图控制
            showTiandituHelpPage();
        }else if(id == 6L){
            // 意见反馈
            showFeedbackHelpPage();
        }

    }

    /**
     * Each show method below follows the same pattern: an explicit Intent naming the target class,
     * started from the stored activity so the new page stacks on top of it.
     */
    private void showLoginHelpPage(){
        Intent intent = new Intent();
        intent.setClass(activity, HelpLoginActivity.class);
        activity.startActivity(intent);
    }

    private void showTreeNodeHelpPage(){
        Intent intent = new Intent();
        intent.setClass(activity, TreeNodeHelpPageActivity.class);
        activity.startActivity(intent);
    }

    private void showVideoCtlHelpPage(){
        Intent intent = new Intent();
        intent.setClass(activity, VideoCtlHelpActivity.class);
        activity.startActivity(intent);
    }

    private void showYuntaiHelpPage(){
        Intent intent = new Intent();
        intent.setClass(activity, YuntaiHelpActivity.class);
        activity.startActivity(intent);
    }
    private void showVoiceHelpPage(){
        Intent intent = new Intent();
        intent.setClass(activity, VoiceHelpActivity.class);
        activity.startActivity(intent);
    }

    private void showTiandituHelpPage() {
        Intent intent = new Intent();
        intent.setClass(activity, TiandituHelpActivity.class);
        activity.startActivity(intent);
    }

    private void showFeedbackHelpPage(){
        Intent intent = new Intent();
        intent.setClass(activity, FeedbackHelpPageActivity.class);
        activity.startActivity(intent);
    }
}
