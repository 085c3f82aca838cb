/*
 * Writes a Bitmap as a PNG into a directory under AndroidEnv.SDCARD_PATH, creating the directory
 * when it is missing. Success is reported as a boolean rather than as an exception.
 */
package com.mirolin.mindeye.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 把图片存成 SDCard/dir/fileName.png
	 * 
	 * @return 是否保存成功
	 */
	public boolean saveBitmap(String dir, String fileName, Bitmap bitmap) {
		File path = new File(AndroidEnv.SDCARD_PATH + "/" + dir);
		if (!path.isDirectory()) {
			path.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(path, fileName + ".png"));
			// Returns compress's own result, and PNG is lossless, so the quality value 100 has no
			// effect on the output.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
