/*
 * Checks for a newer app version and, on request, downloads and installs it. A background
 * UpdateService fetches version JSON from versionInfoURL and hands it to versionHandler, which
 * calls parseVersionInfo. That method compares the server version with the installed one and, only
 * when the server's is newer, stores downloadURL and shows a prompt. Accepting the prompt opens a
 * progress dialog and starts a DownloadThread. That thread reports to handler, which redraws
 * progress from the static progress field or installs the saved APK. downloadURL must be set by
 * parseVersionInfo before downloadApk reads it.
 */
package com.mirolin.mindeye.android.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.service.UpdateService;
import com.mirolin.mindeye.android.utils.AndroidEnv;
import com.mirolin.mindeye.android.utils.AndroidUtil;
import com.mirolin.mindeye.android.utils.AppUtils;

import java.util.Arrays;

/**
 * 应用程序更新工具包
 * 
 */
@SuppressLint("HandlerLeak") 
 public class UpdateManager {
	private static final String TAG = "UpdateManager";
	
	private AndroidUtil androidUtil;
	/** 下载保存路径 */
	private static final String savePath = AndroidEnv.SDCARD_PATH + "/mindeye_huiyan/";
	/** 下载文件保存名称 */
	private static final String saveFileName = savePath + "mindeye_huiyan_Release.apk";

	/** 进度条 */
	private ProgressBar progressBar;
	/** 进度值 */
	public static int progress;

	/** 下载对话框 */
	private Dialog downloadDialog;
	/** 通知对话框  */
	private Dialog noticeDialog;

	/** 是否取消下载*/
	private boolean interceptFlag = false;
	/** 下载线程 */
	private DownloadThread downloader;
	/** 运行时上下文环境 */
	private Context context;
	/** 获取版本更新信息的链接 */
	private String versionInfoURL = "http://update-server.example:8080/mindeye-huiyan/updateInfo";
	/** 下载链接*/
	private String downloadURL;
	
	
	

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * UpdateManager must be created on a looper thread. Code 1 redraws the bar from the static
	 * progress field, code 2 starts installation, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 1:
					//更新进度条
					progressBar.setProgress(progress);
					break;
				case 2:

					installApk();/* 安装 */
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Only code 1 is handled; msg.obj must then hold the version JSON as a String, or the cast
	 * fails.
	 */
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//更新版本信息
			if(msg.what ==1){
				try {
					parseVersionInfo((String) msg.obj);
				} catch (PackageManager.NameNotFoundException e) {
					
					e.printStackTrace();
				}
			}
			
		}
	
	};

	/**
	 * 构造函数
	 * 
	 */
	public UpdateManager(Context context) {
		// The context must be an Activity, or this cast throws ClassCastException.
		androidUtil = new AndroidUtil((Activity)context);
		this.context = context;
	}

	/** 
	 * 版本更新入口
	 * @param updateManager 交给更新线程的更新管理器
	 * 
	 */
	public void checkUpdateInfo(UpdateManager updateManager) {
		// The check runs off the calling thread, and its result comes back through versionHandler,
		// so parseVersionInfo then runs on the handler's thread.
		new Thread(new UpdateService(versionInfoURL,updateManager,versionHandler)).start();
	}

	/** 
	 * 解析版本信息
	 * @param json 版本信息JSON
	 * @throws PackageManager.NameNotFoundException
	 */
	public void parseVersionInfo(String json) throws PackageManager.NameNotFoundException {

		try {
			
		
			Log.d(TAG, "protocalJson: " + json);
			//将JSON 转化为对应的JAVABEAN对象.
			final UpdateInfo updateInfo = JSON.parseObject(json, UpdateInfo.class);
			String appVersion =new AppUtils(context).getVersionName();
			// Version names are compared part by part, a longer number being the greater, e.g. "1.9"
			// before "1.10" prompts an update; a missing part counts as "0".
			String[] app = appVersion.split("\\."), server = updateInfo.getVersion().split("\\.");
			int cmp = 0;
			// Example: app "2.0" against server "2.0.1" compares "2"="2", "0"="0", then "0"
			// against "1" (same length, so compareTo), giving a negative cmp. "1.2" against
			// "1.2.0" ends at 0.
			for (int i = 0; cmp == 0 && i < Math.max(app.length, server.length); i++) {
				String a = i < app.length ? app[i] : "0", b = i < server.length ? server[i] : "0";
				cmp = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
			}
			// Only a strictly newer server version prompts; equal or older versions do nothing.
			if(cmp<0){
				downloadURL = updateInfo.getUrl(); //下载链接.
				showNoticeDialog(updateInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG,"getVersionInfo fail");

		}

	}

	/**
	 * 显示提示
	 */
	private void showNoticeDialog(UpdateInfo updateInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.update_title));
		//获得更新文本信息.
		if(updateInfo!=null) {

			// Shows the server's description when it is non-empty, otherwise the stock text.
			// update_message is used only for a null updateInfo.
			if(updateInfo.getDescription()!=null && !"".equals(updateInfo.getDescription())) {
				builder.setMessage(updateInfo.getDescription());
			}else{
				builder.setMessage(context.getString(R.string.update_desc));
			}

		}else{
			builder.setMessage(context.getString(R.string.update_message));
		}
		builder.setPositiveButton(context.getString(R.string.download), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.download_title));
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// downloader is already set here, because downloadApk runs right after this dialog
				// is shown.
				interceptFlag = true;
				downloader.setInterceptFlag(true);
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// Called after the dialog is shown, so progressBar is assigned before any progress message
		// is handled.
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setUrl(downloadURL);
		downloadInfo.setSavePath(savePath);
		downloadInfo.setSaveFileName(saveFileName);
		downloader = new DownloadThread();
		// The thread receives the flag's value at start; the cancel button later updates both
		// copies.
		downloader.setInterceptFlag(interceptFlag);
		downloader.setHandler(handler);
		downloader.setDownloadInfo(downloadInfo);
		Thread downloadThread = new Thread(downloader);
		downloadThread.start();

	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		// If the check fails, installation is skipped and only a log line is written.
		if (!isSignedLikeInstalledApp(saveFileName)) {
			Log.d(TAG, "apk signature mismatch, install skipped");
			return;
		}
		androidUtil.installApk(saveFileName);
	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean isSignedLikeInstalledApp(String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be read, has no signatures, or declares a package
			// name other than this app's.
			if (archive == null || installed == null || archive.signatures == null
					|| installed.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals needs both arrays to hold equal Signature objects in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the installed package not being found, counts as a mismatch.
			return false;
		}
	}


	
}
