/*
 * Adds one abstract method to Activity, which every map screen must implement.
 */
package com.fenvalio.android.maps;

import android.app.Activity;

/** Base of the screens that show a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
