/*
 * Builds a full-width popup from feedback_popup_meun with take-photo, pick-photo and cancel
 * buttons. The two photo buttons share the caller's listener, which tells them apart by view id.
 * Cancel only dismisses the popup. The caller still has to show the popup itself, for example with
 * showAtLocation.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mirolin.mindeye.android.huiyan.R;

/**
 * Description:选择图片弹出菜单:拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
		super(activity);
		View menuView = activity.getLayoutInflater().inflate(R.layout.feedback_popup_meun, null);

		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		// 取消:关闭弹出框
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A fully transparent background, so only the layout's own drawables show.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
