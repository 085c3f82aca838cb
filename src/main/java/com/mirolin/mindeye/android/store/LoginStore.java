/*
 * Builds the list of saved user names from the keys of the private "userInfo" preferences file;
 * the stored values are never read.
 */
package com.mirolin.mindeye.android.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 登录
 * 
 *
 */
public class LoginStore {
	private Activity activity;
	private SharedPreferences sharedPreferences;
	/**
	 * The list is static, so every LoginStore instance shares it.
	 */
	private static List<String> userList = new ArrayList<String>();

	public LoginStore(Activity activity) {
		this.activity = activity;
	}

	public List<String> getUserList() {
		// Each call clears and refills the same list, so a list returned by an earlier call
		// changes too.
		userList.clear();
		sharedPreferences = activity.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		Map<String, String> userMap = (Map<String, String>) sharedPreferences
				.getAll();
		Iterator<Map.Entry<String, String>> iterator = userMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> user = iterator.next();
			// Names come out in the map's iteration order; SharedPreferences does not specify that
			// order.
			userList.add(user.getKey());
		}
		return userList;
	}

}
