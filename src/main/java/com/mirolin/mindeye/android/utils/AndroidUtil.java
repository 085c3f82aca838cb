/*
 * Wraps common Activity actions: a static vibration helper, plus instance methods that open the
 * camera, the system image picker and the package installer through the activity passed to the
 * constructor. Camera and picker results come back to that activity's onActivityResult, under
 * REQUEST_CAMERA or REQUEST_IMAGE.
 */
package com.mirolin.mindeye.android.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;

import java.io.File;

/**
 * Android 常用操作:振动、拍照、选图、安装
 */
public class AndroidUtil {
	/** 选图片的请求码(AddImgGridView.handlerResult 读取) */
	public static final int REQUEST_IMAGE = 0;
	/** 拍照的请求码 */
	public static final int REQUEST_CAMERA = 1;

	private Activity activity;

	public AndroidUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 振动
	 * @param pattern 停止、振动交替的毫秒数
	 * @param isRepeat 是否重复
	 */
	public static void Vibrate(final Activity activity, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		// The second vibrate argument is the index in pattern to repeat from, and -1 plays the
		// pattern once. With {0, 200, 100} and isRepeat true, playback loops from index 1: a 200
		// ms buzz, then a 100 ms pause.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * 打开相机拍照,结果以 REQUEST_CAMERA 返回
	 */
	public void showCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 打开系统相册选图,结果以 REQUEST_IMAGE 返回
	 */
	public void showSystemImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	/**
	 * 交给系统安装程序安装apk
	 */
	public void installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
