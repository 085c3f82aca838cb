/*
 * Map screen tests against a local PlatformServer and MapService. In the first, device markers
 * appear as an overlay, a tap lists a device's channels, and a list click opens the video screen
 * with the list passed in TempValue. In the second, a dropped session is logged in again on the
 * next tap. In the third, the location and orientation listeners follow pause and resume, and the
 * session closes after destroy. The screen's state is read through its static fields.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.OverlayItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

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
			// Loading is done once there are two overlays; the location overlay sits at index 0,
			// as the last test relies on.
			Screens.await(() -> TiandituActivity.mMapView.getOverlays().size() == 2);
			// a stand-in slow to answer: the tap returns at once and the channels come with the answer
			synchronized (platform) {
				AppStart.tapMarker("福州信安");
			}
			// The popup is already visible when the tap returns, while the server is still held.
			assertEquals(View.VISIBLE, TiandituActivity.mPopView.getVisibility());
			// The map is drawn onto a 320 by 470 bitmap. The colour counted is the marker
			// drawable's pixel at (16, 16), and more than 100 matching pixels shows that a marker
			// was drawn.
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
			// Four rows are the tapped device's channels; row 1 is the second channel.
			Screens.await(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 4);
			assertEquals("通道2", LoginActivityTest.row(cameras.getAdapter(), 1, R.id.ItemText));
			// A click at position 1 with a null view; the intent is then looked for among those
			// the map started.
			cameras.performItemClick(null, 1, 1);
			Screens.started(activity, VideoCtrlActivity.class);
			// The whole channel list and the device name are handed over through the static
			// TempValue map, not through the intent.
			assertEquals(4, ((List<?>) TempValue.getTempMap().get("nodeList")).size());
			assertEquals("福州信安", TempValue.getTempMap().get("parentNodeName"));
		} finally {
			maps.stop();
			platform.stop();
		}
	}

	private static ClientConnection connection() {
		// The screen keeps its session in a private static userInfo field, read here by
		// reflection.
		return ReflectionHelpers.<UserInfo>getStaticField(TiandituActivity.class, "userInfo").getClientConnection();
	}

	@Test
	public void aLoginAgainAfterTheSessionDroppedMarksTheDevicesOnce() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		MapService maps = MapService.start();
		try {
			Robolectric.buildActivity(TiandituActivity.class).setup();
			Screens.await(() -> TiandituActivity.mMapView.getOverlays().size() == 2);
			List<OverlayItem> markers = ReflectionHelpers.getStaticField(TiandituActivity.class, "GeoList");
			OverlayItem first = markers.get(0);
			ClientConnection dropped = connection();
			// close(true) closes the session at once; the wait below makes sure the connector is
			// down before the tap.
			dropped.getSession().close(true);
			Screens.await(() -> !dropped.getConnector().isActive());
			// the tap finds the session closed and logs in again, which marks the devices anew
			AppStart.tapMarker("福州信安");
			// The rebuilt list shows either as a different size or as a new first marker object;
			// the size is then checked to be back at 5.
			Screens.await(() -> markers.size() != 5 || markers.get(0) != first);
			assertEquals(5, markers.size());
			// Still two overlays, so the second login did not add another marker layer.
			assertEquals(2, TiandituActivity.mMapView.getOverlays().size());
			AppStart.tapMarker("彩虹美容院");
			// A tap on a second device goes through the new session and lists its single channel.
			Screens.await(() -> TiandituActivity.mListView.getAdapter().getCount() == 1);
		} finally {
			maps.stop();
			platform.stop();
		}
	}

	@Test
	public void theMapFollowsThePlaceOnlyWhileShownAndClosesItsSessionAtTheEnd() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		MapService maps = MapService.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
			// An orientation sensor is added first, so that the overlay has a sensor to register
			// on.
			sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
			LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			ActivityController<TiandituActivity> map = Robolectric.buildActivity(TiandituActivity.class).setup();
			Screens.await(() -> TiandituActivity.mMapView.getOverlays().size() == 2);
			MyLocationOverlay me = (MyLocationOverlay) TiandituActivity.mMapView.getOverlays().get(0);
			assertTrue(shadowOf(location).getRequestLocationUpdateListeners().contains(me) && sensors.hasListener(me));
			map.pause();
			// Pause must remove both listeners, and resume must put both back.
			assertFalse(shadowOf(location).getRequestLocationUpdateListeners().contains(me) || sensors.hasListener(me));
			map.resume();
			assertTrue(shadowOf(location).getRequestLocationUpdateListeners().contains(me) && sensors.hasListener(me));
			ClientConnection session = connection();
			map.pause().stop().destroy();
			// The session closes on another thread after destroy, so the test waits for it.
			Screens.await(() -> !session.getSession().isConnected());
		} finally {
			maps.stop();
			platform.stop();
		}
	}
}
