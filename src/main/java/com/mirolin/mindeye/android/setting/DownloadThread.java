/*
 * Downloads the URL in DownloadInfo to its save file on whatever thread runs it. After each chunk
 * it stores the percentage in the static UpdateManager.progress and sends what 1. After a complete
 * download it sends what 2. The info and handler must be set before run, and
 * setInterceptFlag(true) from another thread stops the loop at the next chunk.
 */
package com.mirolin.mindeye.android.setting;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程:把链接下载到保存路径,下载中发送 what 1(进度写入 UpdateManager.progress),完成后发送 what 2
 */
public class DownloadThread implements Runnable {
	private static final String TAG = "DownloadThread";

	private DownloadInfo downloadInfo;
	private Handler handler;
	/** 是否取消下载 */
	private volatile boolean interceptFlag = false;

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setInterceptFlag(boolean interceptFlag) {
		this.interceptFlag = interceptFlag;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadInfo.getUrl()).openConnection();
			conn.connect();
			int length = conn.getContentLength();
			new File(downloadInfo.getSavePath()).mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(downloadInfo.getSaveFileName());
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while (!interceptFlag && (numread = is.read(buf)) > 0) {
				count += numread;
				// count*100L keeps the product in long, so 30,000,000 of 60,000,000 bytes gives 50
				// without int overflow; an unknown length of -1 gives 0.
				UpdateManager.progress = length > 0 ? (int) (count * 100L / length) : 0;
				handler.sendEmptyMessage(1);
				fos.write(buf, 0, numread);
			}
			fos.close();
			is.close();
			conn.disconnect();
			// A cancelled download sends no completion message and leaves progress at its last
			// value.
			if (!interceptFlag) {
				UpdateManager.progress = 100;
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			Log.d(TAG, "download fail", e);
		}
	}
}
