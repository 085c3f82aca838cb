/*
 * Walks the device tree DemoActivity shows after its demo login: tapping a node expands or
 * collapses its children, and tapping a camera opens VideoCtrlActivity with the chosen position
 * and parent name left in TempValue. demoTree and click are shared with the capture tests, and
 * both tests here start the platform server before the activity is built.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	/** The demo account's tree, shown once its background login is through. */
	static DemoActivity demoTree() throws InterruptedException {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		// One row means the root node is in place and nothing is expanded yet.
		Screens.await(() -> demo.getListAdapter() != null && demo.getListAdapter().getCount() == 1);
		return demo;
	}

	static int click(ListAdapter adapter, String title) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(LoginActivityTest.row(adapter, i, R.id.text))) {
				// Clicking the text of a freshly built row is taken as a tap on that row; the
				// index is returned so callers find its children just below it.
				adapter.getView(i, null, null).findViewById(R.id.text).performClick();
				return i;
			}
		}
		// Failing with the title names the row that was not found in the report.
		throw new AssertionError(title);
	}

	@Test
	public void nodesExpandFromTheStandInAndACameraOpensTheVideo() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		try {
			DemoActivity demo = demoTree();
			ListAdapter rows = demo.getListAdapter();
			click(rows, "慧眼演示");
			// The root expands from one row to six: itself and five children.
			assertEquals(6, rows.getCount());
			// the offline device goes last
			assertEquals("菲比服饰二店", LoginActivityTest.row(rows, 5, R.id.text));
			int store;
			// a tap on the row's text returns at once too, and the row opens when the answer comes
			synchronized (platform) {
				store = click(rows, "仓库");
			}
			Screens.await(() -> rows.getCount() == 7);
			assertEquals("仓库门口", LoginActivityTest.row(rows, store + 1, R.id.text));
			// A second tap on the open node collapses it back to six rows.
			click(rows, "仓库");
			assertEquals(6, rows.getCount());
			click(rows, "福州信安");
			Screens.await(() -> rows.getCount() == 10);
			click(rows, "通道2");
			Screens.started(demo, VideoCtrlActivity.class);
			assertEquals(1, TempValue.getTempMap().get("position"));
			assertEquals("福州信安", TempValue.getTempMap().get("parentNodeName"));
		} finally {
			platform.stop();
		}
	}

	@Test
	public void aRowClickedWhileTheStandInIsSlowOpensWithItsAnswer() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		try {
			DemoActivity demo = demoTree();
			ListAdapter rows = demo.getListAdapter();
			// Expands the root through the ListView's item click rather than the row's text.
			demo.getListView().performItemClick(null, 0, 0);
			int store = 0;
			while (!"仓库".equals(LoginActivityTest.row(rows, store, R.id.text))) {
				store++;
			}
			// the click returns at once and the row opens when the answer comes
			synchronized (platform) {
				demo.getListView().performItemClick(null, store, store);
			}
			Screens.await(() -> rows.getCount() == 7);
			assertEquals("仓库门口", LoginActivityTest.row(rows, store + 1, R.id.text));
		} finally {
			platform.stop();
		}
	}
}
