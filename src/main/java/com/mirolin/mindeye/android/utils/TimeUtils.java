package com.mirolin.mindeye.android.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	@SuppressLint("SimpleDateFormat")
	public String getTimeFormat() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		return date;

	}
}
