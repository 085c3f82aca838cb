/*
 * Converts between pixels and points through the view's MapState, applying the display density on
 * each call. Both directions truncate to int, so at density 2 pixel 301 becomes unit 150, the same
 * as pixel 300.
 */
package com.fenvalio.android.maps;

import android.graphics.Point;

import com.fenvalio.android.tiles.MapState;

/**
 * Converts between screen pixels of the map and points. MapState works in density-independent
 * units, so pixels are divided by the density on the way in and multiplied on the way out.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		float density = mapView.getDensityScale();
		double[] position = new double[2];
		mapView.getMapState().screenToGeo(new Point((int) (x / density), (int) (y / density)), position, 1000000);
		// screenToGeo fills in longitude then latitude, but GeoPoint takes latitude first.
		return new GeoPoint((int) position[1], (int) position[0]);
	}

	/** Fills out, or a new Point when out is null, and returns it. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		float density = mapView.getDensityScale();
		Point p = mapView.getMapState().geoToScreen(in.getLongitudeE6() / 1E6, in.getLatitudeE6() / 1E6);
		out.set((int) (p.x * density), (int) (p.y * density));
		return out;
	}
}
