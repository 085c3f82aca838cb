/*
 * Bean for one route. getSegmentInfo returns the held list, created empty, for callers to fill.
 * lineName, length, costTime and stationCount hold only what the setters stored and are never
 * computed from the segments. length is a float, unlike the int lengths of the segment lines.
 */
package com.fenvalio.android.maps;

import java.util.ArrayList;

/** One transit route: its segments and their totals. */
public class TTransitLine {
	private String lineName = null;
	private float length = 0;
	private int costTime = 0;
	private int stationCount = 0;
	private ArrayList<TTransitSegmentInfo> segmentInfo = new ArrayList<TTransitSegmentInfo>();

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public int getCostTime() {
		return costTime;
	}

	public void setCostTime(int costTime) {
		this.costTime = costTime;
	}

	public int getStationCount() {
		return stationCount;
	}

	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}

	public ArrayList<TTransitSegmentInfo> getSegmentInfo() {
		return segmentInfo;
	}
}
