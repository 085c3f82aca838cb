/*
 * Immutable point, title and snippet, plus a marker left package-visible so ItemizedOverlay can
 * read it directly; while it is null, the overlay's default marker is drawn.
 */
package com.fenvalio.android.maps;

import android.graphics.drawable.Drawable;

/** A marker of an ItemizedOverlay: its point, title and snippet, and its own marker if set. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	Drawable marker = null;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
