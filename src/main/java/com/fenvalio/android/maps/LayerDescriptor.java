/*
 * Implementations supply only a name; LayerItem returns its own.
 */
package com.fenvalio.android.maps;

/** What the map canvas needs to know of a layer when drawing it. */
public interface LayerDescriptor {
	String getLayerName();
}
