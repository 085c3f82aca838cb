/*
 * Bean with name, uid and position, all null until their setters run; the stored GeoPoint cannot
 * change afterwards, because GeoPoint is immutable.
 */
package com.fenvalio.android.maps;

/** A bus or subway station. */
public class TBusStationInfo {
	private String name = null;
	private String uid = null;
	private GeoPoint point = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}
}
