/*
 * Sets up a tab host with video, yuntai and map activities, and lets the second tab open only when
 * the logged-in account's rights allow it. The activity must be a TabActivity, because setup uses
 * its local activity manager. Rights and overlay views are read from TempValue's shared map under
 * the keys userInfo, videoCtlMenu and radioChatPopup.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.mirolin.mindeye.android.TabMapActivity;
import com.mirolin.mindeye.android.TabVideoActivity;
import com.mirolin.mindeye.android.TabYuntaiActivity;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;

/**
 * Description:tab切换view对象
 */
public class THVideoCtl  {

	private Activity activity;
	private TabWidget mTabWidget;
	
	public THVideoCtl(Activity activity) {
		this.activity = activity;
	}
	
	
	public void show(TabHost mTabHost){
		
		this.init(mTabHost);
		
	}
	
	private void init(final TabHost tabHost){
		
		tabHost.setup(((TabActivity) activity).getLocalActivityManager());
		mTabWidget = tabHost.getTabWidget();
		
		TabView video = new TabView(activity,
				R.drawable.tab_video_in,
				R.drawable.tab_video_on);
		
		TabHost.TabSpec tabVideo = tabHost.newTabSpec("tabVideo");
		tabVideo.setIndicator(video);
		Intent tabVideoIntent = new Intent(activity,
				TabVideoActivity.class);
		tabVideo.setContent(tabVideoIntent);
		
		TabView yuntai = new TabView(activity,
				R.drawable.tab_yun_in,
				R.drawable.tab_yun_on);
		TabHost.TabSpec tabYuntai = tabHost.newTabSpec("tabYuntai");
		tabYuntai.setIndicator(yuntai);
		Intent tabYuntaiIntent = new Intent(activity,
				TabYuntaiActivity.class);
		tabYuntai.setContent(tabYuntaiIntent);
		
		
		TabView map = new TabView(activity,
				R.drawable.tab_map_in,
				R.drawable.tab_map_on);
		
		TabHost.TabSpec tabMap = tabHost.newTabSpec("tabMap");
		tabMap.setIndicator(map);
		Intent tabMapIntent = new Intent(activity,
				TabMapActivity.class);
		tabMap.setContent(tabMapIntent);
		
		
		// Tabs are indexed in the order they are added, so 0, 1 and 2 are video, yuntai and map.
		// The click guard below relies on index 1 being yuntai.
		tabHost.addTab(tabVideo);
		tabHost.addTab(tabYuntai);
		tabHost.addTab(tabMap);
		
		tabHost.setCurrentTab(0); 
		
		//云台权限控制
		mTabWidget.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // With no userInfo stored, the tap does nothing.
                if(TempValue.getTempMap().get("userInfo") != null)    {
                    UserInfo userInfo = (UserInfo)TempValue.getTempMap().get("userInfo");
                    String accountRight = userInfo.getLoginResponseBean().getAccountRight();

                    // The right is the second character of accountRight. For "01" it is 1 and the
                    // tab opens; for "00" a toast refuses. Any other character leaves the current
                    // tab unchanged.
                    String yunTaiRight = String.valueOf(accountRight.charAt(1)) ; //（第2位1代表可控制云台0代表不可控制云台）
                    System.out.println("yunTaiRight " + yunTaiRight);
                    if(yunTaiRight.equals("0")){

    					Toast.makeText(activity, "当前账号无云台操作权限",     
    				            Toast.LENGTH_SHORT).show(); 
                    }else if(yunTaiRight.equals("1")){

					 tabHost.setCurrentTab(1); 
                    }
                    
                }

			}
		});
	
		//记录当前的是哪个标签，重置相应视图文件
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				System.out.println("tabId "+ tabId);
				// Runs on every tab change, including a change back to the video tab.
				resetVideoFunView(tabHost);
			}
		});
		
	}

	/**
	 * The hiding does not depend on i, so with three tabs it runs twice with the same effect, and
	 * with a single tab it never runs.
	 */
	public void resetVideoFunView(TabHost tabHost){

		TabWidget tabWidget = tabHost.getTabWidget();
		int tabCount = tabWidget.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			if(i == 0){
				continue;
			}
			if(TempValue.getTempMap().containsKey("videoCtlMenu")){
				RelativeLayout videoCtlMenu = (RelativeLayout) TempValue.getTempMap().get("videoCtlMenu");
				videoCtlMenu.setVisibility(View.GONE);
			}
			if(TempValue.getTempMap().containsKey("radioChatPopup")){
				RelativeLayout radiochatpop = (RelativeLayout) TempValue.getTempMap().get("radioChatPopup");
				radiochatpop.setVisibility(View.GONE);
			}
		
		}
		
	}
	
	/**
	 * Sets every tab indicator's layout height to 50 pixels; the change shows only after the next
	 * layout pass.
	 */
	public void resetTabHeight(TabHost tabHost){

		TabWidget tabWidget = tabHost.getTabWidget();
		int tabCount = tabWidget.getChildCount();
		
		for (int i = 0; i < tabCount; i++) {
			View tabView = tabWidget.getChildTabViewAt(i);
			tabView.getLayoutParams().height = 50;
		}
		
	}

}
