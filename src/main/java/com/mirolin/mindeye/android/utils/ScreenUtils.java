/*
 * Reads display metrics for an activity into one shared static DisplayMetrics. Each getter refills
 * it from the activity's default display before reading a field, so results follow the current
 * display and every call overwrites the shared object.
 */
package com.mirolin.mindeye.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

	private static DisplayMetrics dm = new DisplayMetrics();

	private static void getMetrics(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public static float getDensity(Activity activity) {
		getMetrics(activity);
		return dm.density;
	}

	/**
	 * 获取屏幕密度（dpi）
	 * 
	 * @param activity
	 * @return
	 */
	public static int getDensityDPI(Activity activity) {
		getMetrics(activity);
		return dm.densityDpi;
	}

	/**
	 * 获取屏幕X轴每英寸像素数
	 * 
	 * @param activity
	 * @return
	 */
	public static float getXdpi(Activity activity) {
		getMetrics(activity);
		return dm.xdpi;
	}

	/**
	 * 获取屏幕Y轴每英寸像素数
	 * 
	 * @param activity
	 * @return
	 */
	public static float getYdpi(Activity activity) {
		getMetrics(activity);
		return dm.ydpi;
	}

	/**
	 * 获取屏幕宽度（px）
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenWidthPixels(Activity activity) {
		getMetrics(activity);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度（px）
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenHeightPixels(Activity activity) {
		getMetrics(activity);
		return dm.heightPixels;
	}

	/**
	 * 获取屏幕宽度像素乘以屏幕密度后的值
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenWidth(Activity activity) {
		getMetrics(activity);
		// Pixels are multiplied by density, not divided, then rounded by adding 0.5 and
		// truncating: 481 px at density 1.5 gives 721.5, which becomes 722.
		return (int) (dm.widthPixels * getDensity(activity) + 0.5f);
	}

	/**
	 * 获取屏幕高度像素乘以屏幕密度后的值
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenHeight(Activity activity) {
		getMetrics(activity);
		return (int) (dm.heightPixels * getDensity(activity) + 0.5f);
	}

}
