/*
 * Lets the user edit two host and port pairs kept in the private preferences file userHostSetting,
 * and set the shared video buffer time from a seek bar. onCreate binds the views, then
 * showHostInfo fills the four fields from preferences, using the Constant defaults for any missing
 * key. The save button writes the fields through setHost. The default button overwrites the stored
 * values through setDefaultHost, then calls showHostInfo to show them again. The seek bar writes
 * the static SmoothFrame.defaultBufTime, so the value reaches the player code directly and is not
 * stored in preferences.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.ui.view.Constant;
import com.mirolin.mindeye.common.video.SmoothFrame;

public class UserSettingActivity extends Activity {
	private EditText host1;
	private EditText port1;
	private EditText host2;
	private EditText port2;
	private Button setButton;
	private Button setDefaultButton;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		
		Button button_back = (Button) findViewById(R.id.back_login);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		SeekBar video_cache_seek = (SeekBar)findViewById(R.id.video_cache_seek);
		
        video_cache_seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				Toast toast = Toast.makeText(UserSettingActivity.this, String.valueOf(progress), Toast.LENGTH_SHORT);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
				if(progress <= 250){
					progress = 250;
				}
				
				SmoothFrame.defaultBufTime = progress;//联动数据
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		
		host1 = (EditText) findViewById(R.id.us_host1);
		port1 = (EditText) findViewById(R.id.us_port1);
		host2 = (EditText) findViewById(R.id.us_host2);
		port2 = (EditText) findViewById(R.id.us_port2);
		showHostInfo();
		
		setButton = (Button) findViewById(R.id.us_set);
		setButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setHost();
				Toast toast = Toast.makeText(UserSettingActivity.this, "设置成功", Toast.LENGTH_LONG);
				toast.show();
				toast.setGravity(Gravity.TOP, 0, 0);
			}
		});

		setDefaultButton = (Button) findViewById(R.id.us_setDefault);
		setDefaultButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: the defaults must be committed before showHostInfo reads them
				// back into the fields.
				setDefaultHost();
				showHostInfo();
			}
		});
	}

	private void showHostInfo(){
		// Each method reopens the same preferences file by name, and the key names here must match
		// those in setHost and setDefaultHost.
		sharedPreferences = getSharedPreferences("userHostSetting", MODE_PRIVATE);
		host1.setText(sharedPreferences.getString("host1", Constant.DEF_HOST1));
		port1.setText(sharedPreferences.getString("port1", Constant.DEF_PORT1));
		host2.setText(sharedPreferences.getString("host2", Constant.DEF_HOST2));
		port2.setText(sharedPreferences.getString("port2", Constant.DEF_PORT2));
	}
	
	private void setHost(){
		sharedPreferences = getSharedPreferences("userHostSetting", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Text is stored as typed, with no check on host or port format.
		editor.putString("host1", host1.getText().toString());
		editor.putString("port1", port1.getText().toString());
		editor.putString("host2", host2.getText().toString());
		editor.putString("port2", port2.getText().toString());
		// commit writes synchronously, so the values are stored before the toast appears.
		editor.commit();
	}
	
	private void setDefaultHost(){
		sharedPreferences = getSharedPreferences("userHostSetting", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("host1", Constant.DEF_HOST1);
		editor.putString("port1", Constant.DEF_PORT1);
		editor.putString("host2", Constant.DEF_HOST2);
		editor.putString("port2", Constant.DEF_PORT2);
		editor.commit();
	}
}
