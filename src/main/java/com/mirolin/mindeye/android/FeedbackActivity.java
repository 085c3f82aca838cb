/*
 * Feedback screen: back finishes the activity, AddImgGridView handles adding and showing images,
 * and FeedBackButtonListener handles the submit button.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.listener.FeedBackButtonListener;
import com.mirolin.mindeye.android.view.AddImgGridView;

/**
 * 意见反馈:手机号、内容、最多四张图片,提交后以邮件发送
 */
public class FeedbackActivity extends Activity {
	/**
	 * Kept as a field because onActivityResult must hand camera and gallery results to the grid
	 * built in onCreate.
	 */
	private AddImgGridView addImgGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		Button button_back = (Button) findViewById(R.id.back_feedback);
		button_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		addImgGridView = new AddImgGridView(this);
		addImgGridView.init();

		Button submit = (Button) findViewById(R.id.feedback_submit);
		submit.setOnClickListener(new FeedBackButtonListener(this));
	}

	/**
	 * 拍照、选图的结果交给九宫格
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped here, so the grid only sees RESULT_OK;
		// requestCode tells it which request came back.
		if (resultCode == RESULT_OK) {
			addImgGridView.handlerResult(requestCode, resultCode, data);
		}
	}
}
