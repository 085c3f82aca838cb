/*
 * Collects device facts: a comma-separated summary of build properties, the phone number and
 * device id from TelephonyManager, and whether external storage is mounted and has free space. The
 * telephony getters return null both when the value is unavailable and when reading it is refused
 * with a SecurityException.
 */
package com.mirolin.mindeye.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;

public class PhoneUtil {
	public static final int IS_NOT_SD_CARD = 20;
	private Activity activity;

	public PhoneUtil(Activity activity) {
		this.activity = activity;
	}

	public static String getInfo() {
		// The result reads like "MODEL: m,SDK: n,VERSION.RELEASE: r,...,USER: u", with pairs
		// joined by a comma and no space.
		StringBuffer info = new StringBuffer();
		info.append("MODEL" + ": " + android.os.Build.MODEL);
		info.append(",");
		info.append("SDK" + ": " + android.os.Build.VERSION.SDK);
		info.append(",");
		info.append("VERSION.RELEASE" + ": "
				+ android.os.Build.VERSION.RELEASE);
		info.append(",");
		info.append("DEVICE" + ": " + android.os.Build.DEVICE);
		info.append(",");
		info.append("DISPLAY" + ": " + android.os.Build.DISPLAY);
		info.append(",");
		info.append("BOARD" + ": " + android.os.Build.BOARD);
		info.append(",");
		info.append("BRAND" + ": " + android.os.Build.BRAND);
		info.append(",");
		info.append("USER" + ": " + android.os.Build.USER);

		return info.toString();
	}

	public String getPhoneNum() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = null;
		try {
			phoneNum = mTelephonyMgr.getLine1Number();
		} catch (SecurityException e) {
			// 未授予读取手机状态的权限
		}
		if (phoneNum != null) {
			return phoneNum;
		} else {
			return null;
		}
	}

	public String getIMEI() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = null;
		try {
			imei = mTelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			// Android 10 起普通应用不能读取 IMEI
		}
		if (imei != null) {
			return imei;
		} else {
			return null;
		}

	}

	/**
	 * 判断是否存在sd卡
	 * 
	 * @return
	 */
	public static boolean isSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a card that is absent or mounted read-only gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 获取SDCARD剩余存储空间
	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// The free space is read at call time. blockSize is already a long when multiplied, so
		// 1,000,000 free blocks of 4096 bytes give 4,096,000,000 without int overflow.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return freeBlocks * blockSize; // 单位Byte
	}

	// 判断SDCARD是否还有剩余存储空间
	public static boolean isSDFreeSize() {
		long freespace = getSDFreeSize();
		// Any free byte counts, so a single free block is enough to return true.
		if (freespace > 0) {
			return true;
		} else {
			return false;
		}
	}
}
