/*
 * Holds a snapshot of the subclass's items. populate asks createItem for each index and replaces
 * the list, so a subclass must call it after its data changes, or draw and onTap keep using the
 * old items. The indexes passed to onTap are positions in that snapshot.
 */
package com.fenvalio.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Markers at points. populate() takes the items from createItem(0 .. size() - 1); draw puts each
 * item's marker (or the default one) with its bounds' origin on the item's point, and a tap
 * inside a marker's bounds goes to onTap(index), the topmost marker first.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Puts the marker's bottom centre on the point: 20 × 30 gives bounds (-10, -30, 10, 0). */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected final void populate() {
		items.clear();
		// size() is called again on each pass, so it must not change while populate runs.
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Markers are drawn in the non-shadow pass only.
		if (shadow)
			return;
		Point point = new Point();
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), point);
			canvas.save();
			// Translating to the item's pixel lets the marker's bounds, which are relative to its
			// point, be used as they are; save and restore undo the shift for each item.
			canvas.translate(point.x, point.y);
			markerOf(items.get(i)).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		// Walks from the end, because later items are drawn over earlier ones.
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), point);
			// The tap is made relative to the item's point, as the bounds are: with bounds (-10,
			// -30, 10, 0), a tap 5 px left of and 10 px above the point tests (-5, -10) and hits.
			if (markerOf(items.get(i)).getBounds().contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
