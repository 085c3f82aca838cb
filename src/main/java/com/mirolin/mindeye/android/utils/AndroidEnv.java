/*
 * Holds the external storage root path, read once when the class is loaded.
 */
package com.mirolin.mindeye.android.utils;

import android.os.Environment;

/**
 * Android运行环境相关信息
 * 
 */
public class AndroidEnv {
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getPath();
}
