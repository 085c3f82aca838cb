/*
 * Creates and versions the local database that keeps one row per saved video in the Videos table.
 * SQLiteOpenHelper calls onCreate when the file is first opened and onUpgrade when the stored
 * version is lower than version.
 */
package com.mirolin.mindeye.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MindeyeSQLiteHelper extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "mindeye_common.db";
	private static int version = 1;

	public MindeyeSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createVideos = "CREATE TABLE IF NOT EXISTS  "
				+ "Videos"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserName VARCHAR(20) NOT NULL,"
				+ "VideoName VARCHAR(20) NOT NULL,"
				+ "DateTime VARCHAR(20) NOT NULL,"
				+ "SequenceTime VARCHAR(20) NOT NULL,"
				+ "ImgForVideoListPath VARCHAR(100),"
				+ "StartTime INTEGER(10)," + "EndTime INTEGER(10),"
				+ "DataCount INTEGER(10)," + "VideoPath VARCHAR(100) NOT NULL)";
		db.execSQL(createVideos);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade drops the table and rebuilds it empty, so every saved video row is lost while
		// the files themselves stay on disk.
		String dropVideos = "drop table if exists " + "Videos";
		db.execSQL(dropVideos);
		onCreate(db);
	}

}
