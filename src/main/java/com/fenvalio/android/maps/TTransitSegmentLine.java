/*
 * Plain bean filled by setters: numbers start at 0, and strings and linePoints start at null.
 * setLinePoints keeps the list passed in, not a copy, so later changes to that list show here.
 */
package com.fenvalio.android.maps;

import java.util.ArrayList;

/** The line taken (or the walk) on one leg: minutes, waiting minutes, metres and stops. */
public class TTransitSegmentLine {
	private String lineName = null;
	private String uid = null;
	private String direction = null;
	private int stationCount = 0;
	private int costTime = 0;
	private int transferTime = 0;
	private int length = 0;
	private ArrayList<GeoPoint> linePoints = null;

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getStationCount() {
		return stationCount;
	}

	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}

	public int getCostTime() {
		return costTime;
	}

	public void setCostTime(int costTime) {
		this.costTime = costTime;
	}

	public int getTransferTime() {
		return transferTime;
	}

	public void setTransferTime(int transferTime) {
		this.transferTime = transferTime;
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
}
