/*
 * Lists maps on the help screen, one row per map, showing each map's "text1" value in the
 * textValue view of help_list_item. Rows are recycled through convertView, and only their text is
 * rewritten.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import java.util.List;
import java.util.Map;

/**
 * Description:帮助列表适配器; each row shows the "text1" of its map, and a row's id is its position
 */
public class RoundAdapte extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Activity activity;
	private ListView listView;

	public RoundAdapte(List<Map<String, Object>> list, Activity activity, ListView listView) {
		this.list = list;
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.help_list_item, parent, false);
		}
		TextView textValue = (TextView) convertView.findViewById(R.id.textValue);
		// The value stored under "text1" is cast to String, so a value of any other type throws
		// ClassCastException here.
		textValue.setText((String) list.get(position).get("text1"));
		return convertView;
	}
}
