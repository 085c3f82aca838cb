package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AppStart;
import stubs.map.MapService;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiandituActivityTest {

	@Test
	public void marksTheDevicesAndATapListsItsCameras() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		MapService maps = MapService.start();
		try {
			TiandituActivity activity = Robolectric.buildActivity(TiandituActivity.class).setup().get();
			Screens.await(() -> TiandituActivity.mMapView.getOverlays().size() == 2);
			AppStart.tapMarker("福州信安");
			assertEquals(View.VISIBLE, TiandituActivity.mPopView.getVisibility());
			Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
			TiandituActivity.mMapView.draw(new Canvas(shot));
			int marker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.poiresult).getPixel(16, 16);
			int n = 0;
			for (int y = 0; y < shot.getHeight(); y++) {
				for (int x = 0; x < shot.getWidth(); x++) {
					n += shot.getPixel(x, y) == marker ? 1 : 0;
				}
			}
			assertTrue(n > 100);

			ListView cameras = TiandituActivity.mListView;
			assertEquals(4, cameras.getAdapter().getCount());
			assertEquals("通道2", LoginActivityTest.row(cameras.getAdapter(), 1, R.id.ItemText));
			cameras.performItemClick(null, 1, 1);
			Screens.started(activity, VideoCtrlActivity.class);
			assertEquals(4, ((List<?>) TempValue.getTempMap().get("nodeList")).size());
			assertEquals("福州信安", TempValue.getTempMap().get("parentNodeName"));
		} finally {
			maps.stop();
			platform.stop();
		}
	}
}
