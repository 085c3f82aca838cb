/*
 * Shows ChatMsgEntity items in a ListView with two row layouts, left for received messages and
 * right for sent ones. getItemViewType and getViewTypeCount tell the ListView which layout each
 * row needs. The adapter reads straight from the list it was given, so after changing that list
 * the caller calls notifyDataSetChanged.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import java.util.List;

/**
 * Description:关于我们列表适配器; received messages on the left, sent ones on the right
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int IMVT_COM_MSG = 0;
	private static final int IMVT_TO_MSG = 1;

	private Activity activity;
	private List<ChatMsgEntity> coll;

	public ChatMsgViewAdapter(Activity activity, List<ChatMsgEntity> coll) {
		this.activity = activity;
		this.coll = coll;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return coll.get(position).getComMeg() ? IMVT_COM_MSG : IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		if (convertView == null) {
			// Inflates only when no view is recycled. ListView recycles per view type, so a reused
			// convertView already has the layout that matches entity.getComMeg().
			convertView = activity.getLayoutInflater().inflate(entity.getComMeg()
					? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getText());
		return convertView;
	}
}
