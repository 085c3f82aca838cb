/*
 * Reads the running app's version name from the PackageManager entry for its own package, and
 * passes the checked NameNotFoundException on to the caller.
 */
package com.mirolin.mindeye.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用程序信息
 */
public class AppUtils {
	private Context context;

	public AppUtils(Context context) {
		this.context = context;
	}

	/**
	 * 当前应用的版本名称
	 */
	public String getVersionName() throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
