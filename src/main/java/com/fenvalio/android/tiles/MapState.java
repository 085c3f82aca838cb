/*
 * Holds the whole view geometry as public mutable fields, which setCenter recomputes together from
 * centre, level and viewport. setViewport, moveBy and outside callers all go through setCenter.
 * Every call builds a fresh slots array, so each slot's drawn flags start false after any move or
 * zoom. screenToGeo and geoToScreen both convert through the same anchor, pan and origin, so they
 * agree only after setCenter has run.
 */
package com.fenvalio.android.tiles;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Tile maths of the map (Web Mercator). At level z the world is 256 × 2^z units square, x growing
 * east from longitude −180 and y south from latitude 85.05; units are the snapshot's
 * density-independent pixels. The centre (centerX longitude, centerY latitude) lies in tile
 * (anchorX, anchorY), panX/panY units from that tile's top left corner, and shows at
 * (originX, originY), the middle of the viewport; so tile (x, y) is drawn at
 * originX + (x − anchorX) × 256 − panX. slots[0 .. slotCount) are the tiles covering the viewport.
 */
public final class MapState {
	// Layer ids index drawn[], so they stay below this.
	private static final int LAYER_IDS = 16;

	public static final class TileSlot {
		public int tileX;
		public int tileY;
		public boolean[] drawn = new boolean[LAYER_IDS];
	}

	public int zoom = 0;
	public double centerX = 0;
	public double centerY = 0;
	public int originX = 0;
	public int originY = 0;
	public int anchorX = 0;
	public int anchorY = 0;
	public int panX = 0;
	public int panY = 0;
	public TileSlot[] slots = new TileSlot[0];
	public int slotCount = 0;
	// Last touch taken before the view had a snapshot.
	public int touchX = 0;
	public int touchY = 0;
	private Rect viewport = new Rect();

	public void setViewport(Rect viewport) {
		this.viewport = viewport;
		// Re-runs setCenter so the origin and tile list follow the new size while the centre stays
		// put.
		setCenter(centerX, centerY, zoom);
	}

	public void setTouchPoint(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/** Centres the map on longitude, latitude at the level and lists the tiles now in view. */
	public void setCenter(double longitude, double latitude, int zoom) {
		this.zoom = zoom;
		centerX = longitude;
		centerY = latitude;
		// Flooring before the division keeps the anchor tile and pan consistent: at zoom 1 (world
		// 512), longitude 0 gives x 256, anchorX 1 and panX 0.
		int x = (int) Math.floor(toX(longitude));
		int y = (int) Math.floor(toY(latitude));
		// floorDiv rounds negative coordinates down, and latitudes beyond the world's edges
		// produce them: y -10 falls in tile -1 with pan 246.
		anchorX = Math.floorDiv(x, 256);
		anchorY = Math.floorDiv(y, 256);
		panX = x - (anchorX << 8);
		panY = y - (anchorY << 8);
		originX = viewport.width() / 2;
		originY = viewport.height() / 2;
		// From the tile under the viewport's top left corner to the one under its bottom right,
		// leaving out tiles beyond the world's edges.
		int last = (1 << zoom) - 1;
		// Worked: with x 256 at zoom 1 and a viewport 480 wide, originX is 240, firstX is
		// floorDiv(16, 256) = 0 and lastX is min(1, floorDiv(495, 256)) = 1, giving two columns.
		int firstX = Math.max(0, Math.floorDiv(x - originX, 256));
		int lastX = Math.min(last, Math.floorDiv(x - originX + viewport.width() - 1, 256));
		int firstY = Math.max(0, Math.floorDiv(y - originY, 256));
		int lastY = Math.min(last, Math.floorDiv(y - originY + viewport.height() - 1, 256));
		// An empty range, as when the centre lies far off the world, gives a count of zero instead
		// of a negative one.
		slotCount = Math.max(0, lastX - firstX + 1) * Math.max(0, lastY - firstY + 1);
		slots = new TileSlot[slotCount];
		int i = 0;
		for (int ty = firstY; ty <= lastY; ty++) {
			for (int tx = firstX; tx <= lastX; tx++) {
				slots[i] = new TileSlot();
				slots[i].tileX = tx;
				slots[i].tileY = ty;
				i++;
			}
		}
	}

	/** Moves the centre dx units east and dy north; false when it did not move. */
	public boolean moveBy(int dx, int dy) {
		double world = worldSize();
		double x0 = toX(centerX);
		double y0 = toY(centerY);
		// Clamped to the world: at zoom 0 with x 250, dx 20 stops at 256, and repeating the call
		// moves less than half a unit and returns false.
		double x = Math.max(0, Math.min(world, x0 + dx));
		// North means decreasing y, so dy is subtracted.
		double y = Math.max(0, Math.min(world, y0 - dy));
		// less than a unit is rounding, as when already at the edge
		if (Math.abs(x - x0) < 0.5 && Math.abs(y - y0) < 0.5)
			return false;
		setCenter(fromX(x), fromY(y), zoom);
		return true;
	}

	/**
	 * Longitude and latitude of the middle of a viewport unit, times unit (1 for degrees, 1000000
	 * for millionths). geoToScreen gives the unit a point lies in, so the two round-trip.
	 */
	public void screenToGeo(Point point, double[] position, int unit) {
		// At point (originX, originY) this is the middle of the centre's own unit.
		double x = (anchorX << 8) + panX + point.x - originX + 0.5;
		double y = (anchorY << 8) + panY + point.y - originY + 0.5;
		position[0] = fromX(x) * unit;
		position[1] = fromY(y) * unit;
	}

	public Point geoToScreen(double longitude, double latitude) {
		// Floors to the unit the point lies in, then offsets from the centre's unit to the middle
		// of the viewport.
		return new Point(originX + (int) Math.floor(toX(longitude)) - (anchorX << 8) - panX,
				originY + (int) Math.floor(toY(latitude)) - (anchorY << 8) - panY);
	}

	private double worldSize() {
		return 256.0 * (1L << zoom);
	}

	private double toX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize();
	}

	private double toY(double latitude) {
		double phi = Math.toRadians(latitude);
		// Latitude 0 gives worldSize / 2, the equator across the middle; northern latitudes give
		// smaller y.
		return (1.0 - Math.log(Math.tan(phi) + 1.0 / Math.cos(phi)) / Math.PI) / 2.0 * worldSize();
	}

	private double fromX(double x) {
		return x / worldSize() * 360.0 - 180.0;
	}

	private double fromY(double y) {
		// Inverse of toY: y 0 gives about 85.05 degrees, the northern edge of the world.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize()))));
	}
}
