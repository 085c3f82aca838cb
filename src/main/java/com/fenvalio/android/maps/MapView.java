/*
 * Wires the map together. The constructor builds the layer manager first, because the starting
 * level comes from it, then adds the canvas as the first child, filling the view; the MapState,
 * Projection and MapController are shared with the canvas and with callers. Zoom and pan changes
 * arrive through MapController and the canvas, and each ends in followMap. followMap compares the
 * state with what the last layout used and requests a new layout only when they differ, so
 * point-anchored children move with the map. onLayout converts each child's GeoPoint through the
 * Projection and records the state it placed them for.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvalio.android.tiles.LayerManager;
import com.fenvalio.android.tiles.MapCanvasView;
import com.fenvalio.android.tiles.MapState;

import java.util.List;

/**
 * The map, declared in a layout. It hosts the MapCanvasView that draws tiles and overlays, owns
 * the layer manager and the map state, hands touches to the canvas, and places other child views
 * at points through MapView.LayoutParams.
 */
public class MapView extends ViewGroup {
	private final LayerManager layerManager;
	private final MapState mapState = new MapState();
	private final Projection projection = new Projection(this);
	private final MapController controller = new MapController(this);
	final MapCanvasView canvasView;
	// The first map type of layers.xml.
	private int mapType = 0;
	private boolean doubleTapZoom = true;
	// Centre and level the children were last placed for.
	private double laidOutX = 0;
	private double laidOutY = 0;
	private int laidOutZoom = -1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layerManager = new LayerManager(context);
		// getLowestZoomLevel reads layerManager, so layerManager must be assigned first.
		mapState.setCenter(0, 0, getLowestZoomLevel());
		canvasView = new MapCanvasView(context, this);
		// The canvas is child 0, with no GeoPoint and TOP | LEFT, so onLayout puts it at (0, 0) at
		// its measured size.
		addView(canvasView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, null, Gravity.TOP | Gravity.LEFT));
		TBusLineSearch.setMapView(this);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return canvasView.getOverlays();
	}

	public MapState getMapState() {
		return mapState;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public int getMapType() {
		return mapType;
	}

	public float getDensityScale() {
		return getResources().getDisplayMetrics().density;
	}

	public boolean isDoubleTapZoomEnabled() {
		return doubleTapZoom;
	}

	public int getZoomLevel() {
		return mapState.zoom;
	}

	public int getMaxZoomLevel() {
		return layerManager.getMaxLevel(mapType);
	}

	public int getLowestZoomLevel() {
		return layerManager.getMinLevel(mapType);
	}

	/** Sets the level, kept within the map type's levels, about the current centre. */
	public void applyZoomLevel(int zoom) {
		// Example: with levels 3 to 18, 25 becomes 18 and 1 becomes 3, while the centre stays
		// where it was.
		zoom = Math.max(getLowestZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
		mapState.setCenter(mapState.centerX, mapState.centerY, zoom);
	}

	public void onZoomChanged() {
		followMap();
	}

	public void onPanFinished() {
		followMap();
	}

	/** Called after every frame of the canvas, which also follows drags. */
	public void onCanvasDrawn() {
		followMap();
	}

	// Children placed at points move with the map.
	private void followMap() {
		// onCanvasDrawn runs on every frame, so this check keeps a still map from requesting a
		// layout each time.
		if (laidOutX != mapState.centerX || laidOutY != mapState.centerY || laidOutZoom != mapState.zoom) {
			requestLayout();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the canvas, whose result says whether it was consumed; overlays are
		// offered touches from there.
		return canvasView.handleTouch(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured against the parent's specs as given, and the view takes whatever
		// size its specs allow.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * The alignment says which point of the child sits on its GeoPoint (or on the view's top left
	 * without one): 51 (TOP | LEFT) its top left corner, 81 (BOTTOM | CENTER_HORIZONTAL) its bottom
	 * centre.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A child without a GeoPoint uses (0, 0), the view's top left.
			Point p = lp.point == null ? new Point() : projection.toPixels(lp.point, null);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			// Worked with 81 for a 40 × 20 child at pixel (100, 200): horizontal is
			// CENTER_HORIZONTAL, so x = 80; vertical is BOTTOM, so y = 180. Other gravities fall
			// back to the point itself.
			int x = horizontal == Gravity.CENTER_HORIZONTAL ? p.x - width / 2 : horizontal == Gravity.RIGHT ? p.x - width : p.x;
			int y = vertical == Gravity.CENTER_VERTICAL ? p.y - height / 2 : vertical == Gravity.BOTTOM ? p.y - height : p.y;
			child.layout(x, y, x + width, y + height);
		}
		// Recorded after placing the children, so followMap can tell whether the map has moved
		// since.
		laidOutX = mapState.centerX;
		laidOutY = mapState.centerY;
		laidOutZoom = mapState.zoom;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get wrap-content size and no point, so they sit at the top
		// left.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
	}

	/** Size of a child and the point its alignment puts it on. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
