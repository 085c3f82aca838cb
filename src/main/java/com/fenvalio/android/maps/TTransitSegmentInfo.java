/*
 * Bean for one leg. The type is stored as given, with no check against the constants. Both
 * stations and segmentLine stay null until set, and setSegmentLine keeps the list passed in rather
 * than a copy.
 */
package com.fenvalio.android.maps;

import java.util.ArrayList;

/** One leg of a route (TBusRoute.BUS_SEGMENT_TYPE_*) from one station to another. */
public class TTransitSegmentInfo {
	private int segmentType = 0;
	private TBusStationInfo stationStart = null;
	private TBusStationInfo stationEnd = null;
	private ArrayList<TTransitSegmentLine> segmentLine = null;

	public int getSegmentType() {
		return segmentType;
	}

	public void setSegmentType(int segmentType) {
		this.segmentType = segmentType;
	}

	public void setStationStart(TBusStationInfo stationStart) {
		this.stationStart = stationStart;
	}

	public TBusStationInfo getStationEnd() {
		return stationEnd;
	}

	public void setStationEnd(TBusStationInfo stationEnd) {
		this.stationEnd = stationEnd;
	}

	public ArrayList<TTransitSegmentLine> getSegmentLine() {
		return segmentLine;
	}

	public void setSegmentLine(ArrayList<TTransitSegmentLine> segmentLine) {
		this.segmentLine = segmentLine;
	}
}
