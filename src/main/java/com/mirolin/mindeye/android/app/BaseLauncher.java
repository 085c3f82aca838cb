/*
 * Application subclass that, at process start, creates a MindeyeClient and a demo UserInfo and
 * publishes both in TempValue's shared map. It also exposes process-wide static flags for
 * recording and local playback. A handler forwards each message's what code to setResult, which
 * stores the demo user again only for the success code.
 */
package com.mirolin.mindeye.android.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.message.service.MindeyeClient;

@SuppressLint("HandlerLeak")
public class BaseLauncher extends Application {

	/**
	 * Assigned in onCreate and handed out by getInstance.
	 */
	private static BaseLauncher instance;
	public static String username="cs";
	private MindeyeClient vmindeyeClient;
	private String password = "DEMO_PASSWORD";
	private UserInfo userInfo;
	private static boolean recordVideoState=false;
	private static boolean localPlayState=false;
	
	/**
	 * Bound to the thread that constructs the Application; each message is reduced to its what
	 * code and passed to setResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			BaseLauncher.this.setResult(msg.what);
		}
	};
	
	/**
	 * 根据结果保存演示账号
	 */
	public void setResult(int result) {
		// SUCCESS is 1: a message with what 1 stores userInfo again under demo_userInfo, while any
		// other code only logs.
		if(result==BaseLauncher.SUCCESS){
			TempValue.getTempMap().put("demo_userInfo", userInfo);
			Log.d("Base", "保存演示账号-------->>>>>"+userInfo);
		}else{
			Log.d("Base", "无演示账号-------->>>>>");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		vmindeyeClient = new MindeyeClient();
		// Stored in the shared map under this key, so it can be fetched without a reference to
		// this Application.
		TempValue.getTempMap().put("vmindeyeClient", vmindeyeClient);
		userInfo=new UserInfo();
		userInfo.setAccount(username);
		userInfo.setPwd(password);
		Log.d("Base", "初始化账号-------->>>>>"+userInfo);
		TempValue.getTempMap().put("demo_userInfo", userInfo);
		if (!checkNetWork()) {
			TempValue.getTempMap().put("demo_userInfo", userInfo);
		}
	}

	public boolean checkNetWork() {
		ConnectivityManager conn = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// No active network counts as unavailable and returns false.
		return conn.getActiveNetworkInfo() != null ? conn
				.getActiveNetworkInfo().isAvailable() : Boolean.FALSE;
	}

	/**
	 * 获取唯一的application实例
	 */
	public static synchronized BaseLauncher getInstance() {
		// Before onCreate runs, this builds a plain instance whose client and user fields stay
		// unset; onCreate later replaces it with the system-created one.
		if (instance == null) {
			instance = new BaseLauncher();
		}
		return instance;
	}
	
	/**
	 * These static flags default to false and are shared across the process; each setter simply
	 * overwrites the value.
	 */
	public static void setRecordVideo(boolean isRecordVideo){
		recordVideoState=isRecordVideo;
	}
	
	public static boolean getRecordVideo(){
		return recordVideoState;
	}
	
	public static void setLocalPlay(boolean isLocalPlay){
		localPlayState=isLocalPlay;
	}
	
	public static boolean getLocalPlay(){
		return localPlayState;
	}

	private static final int SUCCESS = 1;

	
}
