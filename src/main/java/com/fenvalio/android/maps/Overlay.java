/*
 * Base class whose methods all do nothing and return false, so a subclass overrides only the
 * events it handles and leaves the rest to the overlays below and to the map. Drawing has two
 * entry points: the four-argument draw forwards to the three-argument one by default, so an
 * overlay can override either.
 */
package com.fenvalio.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Something drawn over the map. MapCanvasView draws the overlays in list order and offers them
 * taps, touches and keys topmost first; each returns true to consume the event.
 */
public abstract class Overlay {
	/** Marks an overlay whose items the map may snap to. */
	public interface Snappable {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true while the overlay wants to be drawn again (animating). */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onLongPress(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}
}
