/*
 * Checks MapState's conversion between longitude/latitude and screen units on a 360 × 640
 * viewport, its tile slots and panning with moveBy. Each test sets the viewport before the centre,
 * and the centre then shows at the viewport's middle, (180, 320).
 */
package com.fenvalio.android.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapStateTest {

	@Test
	public void screenAndGeoPointsRoundTripAtSeveralLevels() {
		MapState state = new MapState();
		state.setViewport(new Rect(0, 0, 360, 640));
		double[] geo = new double[2];
		for (int zoom : new int[] {3, 8, 11, 18}) {
			state.setCenter(108.55, 34.15, zoom);
			assertEquals(new Point(180, 320), state.geoToScreen(108.55, 34.15));
			for (Point p : new Point[] {new Point(0, 0), new Point(359, 639), new Point(17, 401)}) {
				// Scale 1 gives plain degrees; converting back must land on the same screen unit
				// at every zoom.
				state.screenToGeo(p, geo, 1);
				assertEquals(p, state.geoToScreen(geo[0], geo[1]));
			}
			// a point comes back within the degrees one unit spans
			Point p = state.geoToScreen(108.6, 34.1);
			state.screenToGeo(p, geo, 1000000);
			// Millionths of a degree per screen unit: the world is 256 << zoom units wide, so at
			// zoom 8 this is 360 / 65536 × 1E6 ≈ 5493.
			double unit = 360.0 / (256 << zoom) * 1E6;
			assertEquals(108.6E6, geo[0], unit);
			assertEquals(34.1E6, geo[1], unit);
			// the centre's tile is drawn where the centre shows
			int left = state.originX + (state.anchorX - state.anchorX << 8) - state.panX;
			assertTrue(left <= 180 && 180 < left + 256);
		}
		// Read after the loop, so these are the anchors at zoom 18 shifted down 7 bits.
		assertEquals(new Point(1641, 817), new Point(state.anchorX >> 7, state.anchorY >> 7));
		// slots cover the viewport row by row: 360 × 640 spans 2 or 3 columns and 3 or 4 rows
		state.setCenter(108.55, 34.15, 11);
		assertEquals(state.slots[0].tileX + 1, state.slots[1].tileX);
		assertTrue(state.slotCount >= 6 && state.slotCount <= 12);
	}

	@Test
	public void moveByShiftsTheCentreEastAndNorth() {
		MapState state = new MapState();
		state.setViewport(new Rect(0, 0, 360, 640));
		state.setCenter(108.55, 34.15, 11);
		// moveBy returns true when the centre moved and false for a zero move.
		assertTrue(state.moveBy(100, 50));
		// the old centre now shows 100 units left and 50 down
		assertEquals(new Point(80, 370), state.geoToScreen(108.55, 34.15));
		assertFalse(state.moveBy(0, 0));
		// the world's edge stops it
		state.setCenter(0, 85.05, 1);
		state.moveBy(0, 200);
		// By the second move north the centre can go no further, so moveBy returns false.
		assertFalse(state.moveBy(0, 200));
	}
}
