/*
 * Drives MapView under Robolectric with native graphics, against a local MapService that is
 * started before and stopped after each test. The tests draw the view into a bitmap and count
 * pixels of known colours to find tiles, labels, markers and background. They also check taps on
 * an ItemizedOverlay, a child view anchored to a GeoPoint, the state of an animated zoom, and the
 * my-location dot. The main looper is idled by hand, and tile loading is polled against the real
 * clock.
 */
package com.fenvalio.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.fenvalio.android.tiles.MapCanvasView;

import stubs.map.MapService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
	/**
	 * The opaque colour painted into the marker shape. Its pixels are found again with count(shot,
	 * MARKER & 0xFFFFFF).
	 */
	private static final int MARKER = 0xFFE02020;
	private MapService service;

	/**
	 * A minimal overlay over a fixed item list. It records the index of the last tapped item, and
	 * -1 means none.
	 */
	static class Markers extends ItemizedOverlay<OverlayItem> {
		final List<OverlayItem> items;
		int tapped = -1;

		Markers(Drawable marker, List<OverlayItem> items) {
			super(boundCenterBottom(marker));
			this.items = items;
			// Comes after items is assigned, because size() and createItem read items.
			populate();
		}

		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		public int size() {
			return items.size();
		}

		protected boolean onTap(int i) {
			tapped = i;
			return true;
		}
	}

	@Before
	public void startService() throws Exception {
		service = MapService.start();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * Counts pixels whose RGB equals rgb and ignores alpha, so rgb must be passed without its
	 * alpha byte.
	 */
	private static int count(Bitmap bitmap, int rgb) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int n = 0;
		for (int pixel : pixels)
			if ((pixel & 0xFFFFFF) == rgb)
				n++;
		return n;
	}

	private static void tap(MapView map, Point p) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Moving the main looper's clock forward by 500 ms runs work the view posted with a delay
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void drawsServedTilesAndMarkersAndTapsReachTheMarker() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a longer layers.xml saved before is replaced whole
		File layers = new File(System.getenv("ANDROID_DATA"), "data/" + activity.getPackageName() + "/files/tianditu/layers.xml");
		layers.getParentFile().mkdirs();
		StringBuilder older = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Layers>\n");
		// The thousand comment lines make this file longer than the one the service sends. If the
		// new list were written over it without truncating it, text containing "older" would
		// remain and the checks below would fail.
		for (int i = 0; i < 1000; i++)
			older.append("\t<!-- an older list -->\n");
		Files.write(layers.toPath(), older.append("</Layers>\n").toString().getBytes(StandardCharsets.UTF_8));
		MapView map = new MapView(activity, null);
		activity.setContentView(map);
		map.getController().setCenter(new GeoPoint(34150000, 108550000));
		// A zoom above the maximum is clamped: asking for 30 returns 18.
		assertEquals(18, map.getController().setZoom(30));
		map.getController().setZoom(11);
		ShapeDrawable marker = new ShapeDrawable();
		marker.setIntrinsicWidth(20);
		marker.setIntrinsicHeight(30);
		marker.getPaint().setColor(MARKER);
		Markers markers = new Markers(marker, Arrays.asList(new OverlayItem(new GeoPoint(34150000, 108550000), "a", "a"),
				new OverlayItem(new GeoPoint(34170000, 108520000), "b", "b")));
		map.getOverlays().add(markers);

		// layers.xml comes down from the service into the data directory, and the tiles follow
		Bitmap shot = null;
		// layers.xml and the tiles arrive from other threads, so the loop polls for up to 20 s.
		// Each pass idles the looper and redraws into a new bitmap, and the loop leaves as soon as
		// all four conditions hold. The asserts after the loop then show which condition never
		// held.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
			map.draw(new Canvas(shot));
			// no background (blackmap.jpg) left between the tiles
			String saved = read(layers);
			if (saved.contains("<MapType") && !saved.contains("older") && count(shot, 0x202020) == 0 && count(shot, MapService.LABEL) > 0)
				break;
			Thread.sleep(50);
		}
		assertTrue(read(layers).contains("<MapType") && !read(layers).contains("older"));
		assertEquals(0, count(shot, 0x202020));
		assertTrue(count(shot, MapService.BASE_A) > 0 && count(shot, MapService.BASE_B) > 0);
		assertTrue(count(shot, MapService.LABEL) > 0);
		// The pixel position of marker b. With the 20×30 marker bound at its bottom centre, (x,
		// y−15) lies in the middle of its body.
		Point second = map.getProjection().toPixels(markers.items.get(1).getPoint(), null);
		assertEquals(MARKER, shot.getPixel(second.x, second.y - 15));
		// 2 × 20 × 30 = 1200, so both markers are drawn in full, neither clipped nor overlapping.
		assertEquals(2 * 20 * 30, count(shot, MARKER & 0xFFFFFF));
		// labels switched off leave the tiles without them
		map.canvasView.setShowLabels(false);
		map.draw(new Canvas(shot));
		assertEquals(0, count(shot, MapService.LABEL));
		assertEquals(0, count(shot, 0x202020));

		// a tap on a marker's body reaches onTap(index); one beside it does not
		tap(map, new Point(second.x, second.y - 10));
		assertEquals(1, markers.tapped);
		markers.tapped = -1;
		// The marker's body spans x−10 to x+10, so x+40 is 30 px to the right of it.
		tap(map, new Point(second.x + 40, second.y - 10));
		assertEquals(-1, markers.tapped);

		// a child view sits with its bottom centre on its point, and follows the map
		View popup = new View(activity);
		// A 40×20 view with its bottom centre on the point has its left at x−20 and its top at
		// y−20, as asserted next.
		map.addView(popup, new MapView.LayoutParams(40, 20, markers.items.get(1).getPoint(), 81));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new Point(second.x - 20, second.y - 20), new Point(popup.getLeft(), popup.getTop()));
		map.getController().setCenter(markers.items.get(1).getPoint());
		map.draw(new Canvas(shot));
		// After the map recentres on b, the child is laid out again, and its bottom centre lands
		// at the middle of the map.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), new Point(popup.getLeft() + 20, popup.getBottom()));
	}

	@Test
	public void aZoomAskedForWhileOneRunsLeavesNoFramesBehind() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, null);
		activity.setContentView(map);
		map.getController().setZoom(11);
		MapCanvasView canvas = map.canvasView;
		// Returns true when the zoom is accepted. The second call comes 100 ms later, while the
		// first zoom still runs.
		assertTrue(canvas.zoomInAnimated(false));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(canvas.zoomInAnimated(false));
		long deadline = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for state to return to 0, pumping the looper every 20 ms.
		while (canvas.state != 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, canvas.state);
		// the next zoom takes its twenty frames of 20 ms: after 250 ms it still runs
		assertTrue(canvas.zoomOutAnimated(false));
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
		// Twenty frames of 20 ms need about 400 ms. A zoom still holding frames from the earlier
		// pair could end before this point, and state would then no longer read 2.
		assertEquals(2, canvas.state);
	}

	@Test
	public void myLocationShowsADotAtTheLastFix() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, null);
		activity.setContentView(map);
		map.getController().setZoom(11);
		MyLocationOverlay me = new MyLocationOverlay(activity, map);
		assertTrue(me.enableMyLocation());
		map.getOverlays().add(me);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(34.16);
		fix.setLongitude(108.56);
		// The shadow LocationManager passes the fix to registered listeners, which here include
		// the overlay enabled above.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		map.getController().setCenter(new GeoPoint(34150000, 108550000));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		// The fix at 34.16°, 108.56°, given in microdegrees. The pixel there must be the dot's
		// colour.
		Point dot = map.getProjection().toPixels(new GeoPoint(34160000, 108560000), null);
		assertEquals(0xFF1E6FD9, shot.getPixel(dot.x, dot.y));
	}
}
