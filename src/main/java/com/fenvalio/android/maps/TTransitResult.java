/*
 * Bean for a transit answer: getTransitLines returns the held list, created empty, for callers to
 * add routes to. The subway flag and line type hold only what the setters stored.
 */
package com.fenvalio.android.maps;

import java.util.ArrayList;

/** The transit routes found between two points. */
public class TTransitResult {
	private boolean hasSubway = false;
	private int lineType = 0;
	private ArrayList<TTransitLine> transitLines = new ArrayList<TTransitLine>();

	public boolean hasSubway() {
		return hasSubway;
	}

	public void setHasSubway(boolean hasSubway) {
		this.hasSubway = hasSubway;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public ArrayList<TTransitLine> getTransitLines() {
		return transitLines;
	}
}
