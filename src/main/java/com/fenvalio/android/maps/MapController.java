/*
 * Each call updates the shared MapState through the view, lets the view re-place its
 * point-anchored children, then posts a canvas redraw, which works from any thread.
 */
package com.fenvalio.android.maps;

import com.fenvalio.android.tiles.MapState;

/** Moves and zooms a MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		MapState state = mapView.getMapState();
		// Millionths become degrees, and the current level is kept.
		state.setCenter(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6, state.zoom);
		mapView.onPanFinished();
		mapView.canvasView.postInvalidate();
	}

	/** Levels outside the map type's range are brought into it; returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.applyZoomLevel(zoomLevel);
		mapView.onZoomChanged();
		mapView.canvasView.postInvalidate();
		return mapView.getZoomLevel();
	}
}
