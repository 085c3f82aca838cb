/*
 * Shows the help screen: the back button is handled by BackButtonListener, item taps go to
 * HelpListItemListener, and HelpListView fills the list.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.BackButtonListener;
import com.mirolin.mindeye.android.listener.HelpListItemListener;
import com.mirolin.mindeye.android.view.HelpListView;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		Button button_back = (Button) findViewById(R.id.back_help);
		button_back.setOnClickListener(new BackButtonListener(this));
		
		ListView help_listView = (ListView) findViewById(R.id.help_list);
		help_listView.setOnItemClickListener(new HelpListItemListener(this));
		
		// The item click listener is attached before HelpListView.init fills the list it is given.
		HelpListView hlv = new HelpListView(this, help_listView);
		hlv.init();
		
	}
}
