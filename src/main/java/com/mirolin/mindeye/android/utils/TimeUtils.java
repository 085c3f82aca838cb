/*
 * Formats the current local date and time as a fourteen-digit, year-first timestamp string.
 */
package com.mirolin.mindeye.android.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	@SuppressLint("SimpleDateFormat")
	public String getTimeFormat() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return sDateFormat.format(new Date());

	}
}
