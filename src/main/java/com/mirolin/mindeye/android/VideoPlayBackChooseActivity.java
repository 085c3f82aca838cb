/*
 * Playback menu: opens either the remote query screen, after checking the account's rights, or the
 * local list of recordings. initUI binds the three buttons to MainClick, which dispatches by view
 * id.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;

/** 
 * 视频回放选择 
 */
public class VideoPlayBackChooseActivity extends Activity {

	private Button back;
	private Button playback_far;
	private Button playback_local;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_back_choose);
		initUI();
	}

	private void initUI() {
		back = (Button) findViewById(R.id.vpbc_back_vpb);
		playback_far = (Button) findViewById(R.id.vpbc_playback_far);
		playback_local = (Button) findViewById(R.id.vpbc_playback_local);

		back.setOnClickListener(new MainClick());
		playback_far.setOnClickListener(new MainClick());
		playback_local.setOnClickListener(new MainClick());
	}

	/**
	 * Each button gets its own MainClick instance, and each instance routes by the clicked view's
	 * id.
	 */
	class MainClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vpbc_back_vpb:
				finish();
				break;
			case R.id.vpbc_playback_far:
				// Without a logged-in userInfo in TempValue, the remote button does nothing.
				if (TempValue.getTempMap().get("userInfo") != null) {
					UserInfo userInfo = (UserInfo) TempValue.getTempMap().get(
							"userInfo");
					// The character at index 3 of the account right string is the remote playback
					// flag. For 1101 it is 1 and the query screen opens; 0 shows a toast; any
					// other character does nothing.
					String videoPlayBackRight = String.valueOf(userInfo
							.getLoginResponseBean().getAccountRight().charAt(3));
					System.out.println("videoPlayBackRight "
							+ videoPlayBackRight);
					if (videoPlayBackRight.equals("0")) {
						Toast.makeText(VideoPlayBackChooseActivity.this,
								"当前账号无远程录像回放权限", Toast.LENGTH_SHORT).show();
					} else if (videoPlayBackRight.equals("1")) {
						Intent intent = new Intent();
						intent.setClass(VideoPlayBackChooseActivity.this,
								VideoPlayBackActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.vpbc_playback_local:
				Intent intent1 = new Intent();
				intent1.setClass(VideoPlayBackChooseActivity.this,
						VideoPlayBackLocalActivity.class);
				startActivity(intent1);
				break;
			}
		}
	}
}
