/*
 * Fills a given ListView with the seven help-topic titles from string resources. Each title is
 * wrapped in a one-entry map under the key text1 and handed to RoundAdapte.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.widget.ListView;

import com.mirolin.mindeye.android.huiyan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:帮助列表view类
 */
public class HelpListView {

	private Activity activity;
	private ListView help_listView;
	private List<Map<String, Object>> listMap;
	private RoundAdapte roundAdapte;
	
	
	public HelpListView(Activity activity,ListView list) {
		this.activity = activity;
		help_listView = list;
	}



	/**
	 * A fresh list is made on each call, so calling init again replaces the rows instead of adding
	 * to them.
	 */
	public void init() {

		listMap = new ArrayList<Map<String, Object>>();

		initData();
		
		roundAdapte = new RoundAdapte(listMap,activity,null);
		help_listView.setAdapter(roundAdapte);
		
	}

	private void initData() {
		
		String[] adapterData = {
				activity.getString(R.string.help_type_userLogin),
				activity.getString(R.string.help_type_nodeTree),
				activity.getString(R.string.help_type_video),
				activity.getString(R.string.help_type_yuntai),
				activity.getString(R.string.help_type_sound),
				activity.getString(R.string.help_type_map),
				activity.getString(R.string.help_type_feedback)
				};
		
		// Maps are added in array order, so list position i holds the i-th title.
		for (String title : adapterData) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text1", title);
			listMap.add(map);
			
		}		

	}

}
