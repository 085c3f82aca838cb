/*
 * Asks the system ConnectivityManager for the currently active network and answers three questions
 * about it: whether it is available, whether it is connected, and what its type and subtype names
 * are. Each call fetches the info again, so every answer reflects the moment of that call.
 */
package com.mirolin.mindeye.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {
	private Context context;

	public NetUtils(Context context) {
		this.context = context;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager conn = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		return conn.getActiveNetworkInfo();
	}

	/**
	 * 网络是否可用; false when there is no active network.
	 */
	public boolean isAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null ? info.isAvailable() : Boolean.FALSE;
	}

	/**
	 * 是否已连接网络
	 */
	public boolean checkNetConnection() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The active network's type, for the feedback mail.
	 */
	public String getInfo() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null ? info.getTypeName() + " " + info.getSubtypeName() : "none";
	}
}
