/*
 * Holds one download's source URL, the directory to create and the full file path to write, as
 * read by DownloadThread; only plain getters and setters.
 */
package com.mirolin.mindeye.android.setting;

/**
 * 下载信息:下载链接与保存位置
 */
public class DownloadInfo {
	private String url;
	private String savePath;
	private String saveFileName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}
