/*
 * Mutable bean for one layer entry that exposes its name twice, as getName and as the
 * LayerDescriptor name the canvas uses.
 */
package com.fenvalio.android.maps;

import android.text.TextUtils;

/** One layer of a level in layers.xml: id, type, name and its tile URL (value). */
public class LayerItem implements LayerDescriptor {
	private int id = 0;
	private int type = 0;
	private String name = null;
	private String value = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLayerName() {
		return name;
	}

	// The same layer appears in every level; LayerManager keeps it once.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LayerItem))
			return false;
		LayerItem other = (LayerItem) o;
		// TextUtils.equals counts two nulls as equal, so entries that lack a name still match.
		return id == other.id && type == other.type && TextUtils.equals(name, other.name) && TextUtils.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Built from id and type only, both part of equals, so equal items always hash alike;
		// entries that differ only in name or value just share a bucket.
		return id * 31 + type;
	}
}
