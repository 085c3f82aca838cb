/*
 * Feeds the dropdown of saved login names and turns taps into Handler messages instead of direct
 * callbacks. A tap on a row's text posts what 1 with the row position under "selIndex". A tap on
 * its delete icon posts what 2 with the position under "delIndex". The handler's owner acts on
 * both.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import java.util.List;

/**
 * Description:登录账号下拉列表适配器; a tap on the name sends msg 1 ("selIndex"), on the
 * delete icon msg 2 ("delIndex")
 */
public class OptionsAdapter extends BaseAdapter {

	private Activity activity;
	private Handler handler;
	private List<String> list;

	public OptionsAdapter(Activity activity, Handler handler, List<String> list) {
		this.activity = activity;
		this.handler = handler;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.option_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.login_ul_item_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.login_del_ul);
			// The holder is stored as the row's tag, so a recycled row skips the two findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));

		// Both listeners are set again on every bind, because a recycled row would otherwise
		// report the position it was first built for. For example, a row built for position 0 and
		// reused for position 3 now sends 3.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1, "selIndex", position);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2, "delIndex", position);
			}
		});
		return convertView;
	}

	/**
	 * Builds a new Message for every tap. sendMessage only queues it on the handler's looper, so
	 * the click returns before the message is handled.
	 */
	private void send(int what, String key, int position) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(key, position);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}
}
