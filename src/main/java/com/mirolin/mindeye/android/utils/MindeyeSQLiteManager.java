/*
 * Adds rows to the Videos table and removes a video from both the table and storage, opening the
 * database through MindeyeSQLiteHelper on each call.
 */
package com.mirolin.mindeye.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class MindeyeSQLiteManager {

	private Context context;
	private MindeyeSQLiteHelper mindeyeSQLiteHelper;
	private SQLiteDatabase mSqldb;
	private String videoPath;
	private String imgPath;
	private ContentValues values;

	public MindeyeSQLiteManager(Context context) {
		this.context = context;
		mindeyeSQLiteHelper = new MindeyeSQLiteHelper(context);
	}

	public void insert(String userName, String fileName, String videoPath,
			String dateTime, String sequenceTime, String imgForVideoListPath,
			int startTime, int endTime, int maxPosition) {

		// The first call creates or upgrades the database; the handle is kept in mSqldb and is not
		// closed here.
		mSqldb = mindeyeSQLiteHelper.getWritableDatabase();
		values = new ContentValues();
		values.put("UserName", userName);
		values.put("VideoName", fileName);
		values.put("DateTime", dateTime);
		values.put("SequenceTime", sequenceTime);
		values.put("ImgForVideoListPath", imgForVideoListPath);
		values.put("VideoPath", videoPath);
		values.put("StartTime", startTime);
		values.put("EndTime", endTime);
		values.put("DataCount", maxPosition);
		// The returned row id is discarded. A null for a NOT NULL column such as VideoPath makes
		// insert return -1 without adding a row.
		mSqldb.insert("Videos", null, values);

	}

	public void deleteVideo(String videoName) {
		mSqldb = mindeyeSQLiteHelper.getWritableDatabase();
		// Only the first match by _id supplies the file paths, but the delete below removes every
		// row with this name. With duplicate names, the files of the later rows stay on disk.
		Cursor cursor = mSqldb.query("Videos", null, "VideoName=?",
				new String[] { videoName }, null, null, "_id ASC");
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		videoPath = cursor.getString(cursor.getColumnIndex("VideoPath"));
		imgPath = cursor
				.getString(cursor.getColumnIndex("ImgForVideoListPath"));
		File fileVideo = new File(videoPath);
		if (fileVideo.exists()) {
			fileVideo.delete();
		}
		if (imgPath != null) {
			File fileImg = new File(imgPath);
			if (fileImg.exists()) {
				fileImg.delete();
			}
		}

		mSqldb.delete("Videos", "VideoName=?", new String[] { videoName });
		cursor.close();
	}

}
