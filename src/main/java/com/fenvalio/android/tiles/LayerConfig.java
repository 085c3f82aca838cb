/*
 * Returns a fixed constant, so pointing the app at another server means changing LAYERS_URL.
 */
package com.fenvalio.android.tiles;

/** Where the map service publishes layers.xml (see stubs/hosts for the host name). */
public final class LayerConfig {
	private static final String LAYERS_URL = "http://maps.example:18207/layers.xml";

	public static String getUrl() {
		return LAYERS_URL;
	}
}
