/*
 * Lists the local recordings held in the Videos table of the app's SQLite database. The database
 * opens in onCreate, and onPause closes it together with the cursor. onResume reopens it if it is
 * closed and builds a new adapter over a fresh query, so the list reflects changes made while the
 * screen was away. On first start both onCreate and onResume call setListView, so the table is
 * queried twice.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.mirolin.mindeye.android.adapter.LocalVideoListAdapter;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.utils.MindeyeSQLiteHelper;

/** 
 * 本地回放列表
 */
public class VideoPlayBackLocalActivity extends Activity {
	private Button back;
	private ListView lv;

	private MindeyeSQLiteHelper mindeyeSQLiteHelper;
	private Cursor cursor;
	private SQLiteDatabase mSqldb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_back_local);
		initUI();
		openDataBase();
		setListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new helper and database are opened because onPause closed the previous one.
		if (!mSqldb.isOpen()) {
			openDataBase();
		}
		setListView();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		cursor.close();
		mSqldb.close();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
		mSqldb.close();
	}

	private void initUI() {
		back = (Button) findViewById(R.id.vpbc_back_local_vpb);

		lv = (ListView) findViewById(R.id.common_listview_lv);

		back.setOnClickListener(new MainClick());
	}

	class MainClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vpbc_back_local_vpb:
				finish();
				break;
			}
		}
	}

	/**
	 * 打开数据库
	 */
	private void openDataBase() {
		mindeyeSQLiteHelper = new MindeyeSQLiteHelper(this);
		mSqldb = mindeyeSQLiteHelper.getWritableDatabase();
	}

	/**
	 * 查询表中内容，为游标的内容设置适配器
	 */
	private Cursor reQueryAllVideos() {
		// Each call closes the cursor it replaces; the latest is closed in onPause and onDestroy.
		if (cursor != null) {
			cursor.close();
		}
		// Reads all columns ordered by _id ascending, and moveToFirst positions the cursor before
		// it goes to the adapter.
		cursor = mSqldb.query("Videos", null, null, null, null, null, "_id ASC");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 创建适配器，为列表添加适配器
	 */
	private void setListView() {
		// A new adapter is built on every call, over the cursor from reQueryAllVideos.
		LocalVideoListAdapter alv = new LocalVideoListAdapter(this,reQueryAllVideos());
		lv.setAdapter(alv);
		lv.invalidate();
	}
}
