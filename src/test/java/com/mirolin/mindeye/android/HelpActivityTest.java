/*
 * Checks the help menu and the login help pages. The first test taps every row of the help list in
 * order, confirms each tap starts the activity at the same place in pages, and builds that
 * activity from the started intent to see it set a layout. The second checks the login guide's
 * three-page pager and its row of dots.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void eachRowOpensItsHelpPage() {
		// Order matters: entry i must be the activity that row i starts.
		Class<?>[] pages = { HelpLoginActivity.class, TreeNodeHelpPageActivity.class, VideoCtlHelpActivity.class,
				YuntaiHelpActivity.class, VoiceHelpActivity.class, TiandituHelpActivity.class,
				FeedbackHelpPageActivity.class };
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = help.findViewById(R.id.help_list);
		assertEquals(pages.length, list.getAdapter().getCount());
		for (int i = 0; i < pages.length; i++) {
			// The row view, position and adapter id are passed as a real tap would pass them.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
			Intent intent = shadowOf(help).getNextStartedActivity();
			assertEquals(pages[i].getName(), intent.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), intent).setup().get();
			// A content view with children shows the page set its layout.
			assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildCount() > 0);
		}
		// The last row, index 6, is the feedback help entry.
		TextView row = list.getAdapter().getView(6, null, list).findViewById(R.id.textValue);
		assertEquals(help.getString(R.string.help_type_feedback), row.getText().toString());
	}

	@Test
	public void loginHelpSwipesThroughThreePagesWithDots() {
		HelpLoginActivity activity = Robolectric.buildActivity(HelpLoginActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.guidePages);
		ViewGroup dots = activity.findViewById(R.id.viewGroup);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		// Idling the main looper lets the pager finish the change before the current item is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
	}
}
