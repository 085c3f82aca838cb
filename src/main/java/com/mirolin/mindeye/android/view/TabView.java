/*
 * Builds a tab indicator from two drawable ids: a centred ImageView whose StateListDrawable shows
 * drawableOn while the tab is selected and drawableIn otherwise.
 */
package com.mirolin.mindeye.android.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 标签页的指示器：未选中显示第一张图，选中显示第二张图
 */
public class TabView extends LinearLayout {

	public TabView(Context context, int drawableIn, int drawableOn) {
		super(context);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected },
				context.getResources().getDrawable(drawableOn));
		// The empty state set matches every state, and StateListDrawable uses the first entry that
		// matches. That is why this entry must come after the selected one.
		drawable.addState(new int[] {},
				context.getResources().getDrawable(drawableIn));
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(drawable);
		setGravity(Gravity.CENTER);
		addView(imageView);
	}
}
