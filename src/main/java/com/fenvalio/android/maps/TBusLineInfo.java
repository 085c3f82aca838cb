/*
 * Mutable bean filled in two stages, with fields starting as null or 0. getStations returns the
 * held list itself, created empty, so parsers add stations through it. linePoints stays null until
 * setLinePoints stores the list it is given, without copying it.
 */
package com.fenvalio.android.maps;

import java.util.ArrayList;

/** A bus line: name and uid from a search; the rest from its detail. */
public class TBusLineInfo {
	private String name = null;
	private String uid = null;
	private int lineType = 0;
	private String company = null;
	private String startTime = null;
	private String endTime = null;
	/**
	 * An int here, while TTransitLine keeps its length as a float.
	 */
	private int length = 0;
	private ArrayList<GeoPoint> linePoints = null;
	private ArrayList<TBusStationInfo> stations = new ArrayList<TBusStationInfo>();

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

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public ArrayList<GeoPoint> getLinePoints() {
		return linePoints;
	}

	public void setLinePoints(ArrayList<GeoPoint> linePoints) {
		this.linePoints = linePoints;
	}

	public ArrayList<TBusStationInfo> getStations() {
		return stations;
	}
}
