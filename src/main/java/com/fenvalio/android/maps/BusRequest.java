/*
 * Plain fields with no checks: send reads start, end and busType for a transit query and the
 * others for a line query, and pageNum goes out as start.
 */
package com.fenvalio.android.maps;

/** What TBusLineSearch and TBusRoute ask the bus service; ServiceRequest sends it. */
public class BusRequest {
	// transit route
	public GeoPoint start = null;
	public GeoPoint end = null;
	public int busType = 0;
	// bus line: lineId for one line's detail, else keyword (URL-encoded by ServiceRequest.encode)
	public String lineId = null;
	public String keyword = null;
	public String extra = null;
	public String category = null;
	public int pageNum = 0;
	public int pageSize = 0;
}
