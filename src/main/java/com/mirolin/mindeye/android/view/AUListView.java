/*
 * Fills the about-us ListView with five chat-style entries whose texts come from string resources,
 * plus the app's version name. show looks up the list and builds the data. If a resource or the
 * package version cannot be found, it logs the stack trace and leaves the list unset.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.ListView;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:关于我们界面列表view类
 */
public class AUListView {
	/**
	 * Must not exceed the five texts built in initData, because each loop index reads msgArray
	 * directly.
	 */
	public final static int COUNT = 5;

	/**
	 * The list is created once per object and never cleared, so each call to show appends another
	 * five entries.
	 */
	private List<ChatMsgEntity> dataArrays = new ArrayList<ChatMsgEntity>();

	private ListView listView;

	private ChatMsgViewAdapter adapter;

	private Activity activity;

	public AUListView(Activity activity) {
		this.activity = activity;
	}

	public void show() {

		try {
			listView = (ListView) activity.findViewById(R.id.listview);

			initData();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void initData() throws Resources.NotFoundException, PackageManager.NameNotFoundException {
		String[] msgArray = new String[] {
				activity.getResources().getString(R.string.aboutus_content),
				activity.getResources().getString(R.string.phone),
				activity.getResources().getString(R.string.qq),
				activity.getResources().getString(R.string.website),
				activity.getResources().getString(R.string.au_v)
						+ new AppUtils(activity).getVersionName() };

		for (int i = 0; i < COUNT; i++) {
			ChatMsgEntity entity = new ChatMsgEntity();

			// Even and odd rows get opposite flags, so with COUNT 5, rows 0, 2 and 4 get true and
			// rows 1 and 3 get false.
			if (i % 2 == 0) {
				entity.setName("慧眼");
				entity.setComMeg(true);

			} else {
				entity.setName("慧眼");
				entity.setComMeg(false);
			}

			entity.setText(msgArray[i]);

			dataArrays.add(entity);
		}

		adapter = new ChatMsgViewAdapter(activity, dataArrays);
		listView.setAdapter(adapter);
	}
}
