/*
 * Builds a random string of the given length from 36 lowercase letters and digits. Each call draws
 * from a new Random, and a length of 0 or less gives an empty string.
 */
package com.mirolin.mindeye.android.utils;

import java.util.Random;

public class StringUtils {

	private static final String BASE = "abcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * 随机字符串（小写字母和数字），用作抓拍图片的文件名
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(BASE.charAt(random.nextInt(BASE.length())));
		}
		return sb.toString();
	}
}
