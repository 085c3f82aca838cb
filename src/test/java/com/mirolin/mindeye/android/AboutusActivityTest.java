/*
 * Builds the about screen and checks its list: five rows, the first carrying the about text and
 * the last the version label followed by 1.0, with neighbouring rows given different view types.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {

	@Test
	public void listsTheRowsWithTheVersionLast() {
		AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		// getView with no recycled view inflates a fresh row, so its text can be read without
		// laying out the list.
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent);
		TextView last = list.getAdapter().getView(4, null, list).findViewById(R.id.tv_chatcontent);
		assertEquals(activity.getString(R.string.aboutus_content), first.getText().toString());
		assertEquals(activity.getString(R.string.au_v) + "1.0", last.getText().toString());
		// rows alternate between the left and the right layout
		assertEquals(0, list.getAdapter().getItemViewType(0));
		assertEquals(1, list.getAdapter().getItemViewType(1));
	}
}
