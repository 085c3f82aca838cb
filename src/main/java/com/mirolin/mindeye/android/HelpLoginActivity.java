/*
 * Shows three login help pages in a ViewPager, with a row of dot indicators under it. The same
 * three View objects stay in pageViews for the activity's life. The adapter only adds and removes
 * them from the pager as pages come and go. The page-change listener calls showDot so the lit dot
 * follows the selected page.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirolin.mindeye.android.huiyan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆帮助: three pages to swipe through, a dot for each page below them
 */
public class HelpLoginActivity extends Activity {

	private List<View> pageViews = new ArrayList<View>();
	private ImageView[] imageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_login);

		pageViews.add(getLayoutInflater().inflate(R.layout.help_login_page_1, null));
		pageViews.add(getLayoutInflater().inflate(R.layout.help_login_page_2, null));
		pageViews.add(getLayoutInflater().inflate(R.layout.help_login_page_3, null));

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// One dot per page, so a layout added to pageViews gets its dot with no other change.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageViews[i] = new ImageView(this);
			imageViews[i].setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			imageViews[i].setPadding(4, 0, 4, 0);
			viewGroup.addView(imageViews[i]);
		}
		// Lights the first dot before any swipe, matching the pager's starting page 0.
		showDot(0);

		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new GuidePageAdapter());
		guidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	private void showDot(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			// Only the dot at position gets page_check_on; every other dot gets page_check_in.
			imageViews[i].setImageResource(i == position ? R.drawable.page_check_on : R.drawable.page_check_in);
		}
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a view matches only its
			// own object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in pageViews and is added again when its page
			// returns.
			container.removeView(pageViews.get(position));
		}
	}
}
