/*
 * Plans bus and subway transfer routes between two GeoPoints on a background thread. startRoute
 * packs the points and transfer type into a BusRequest, sends it through the ServiceRequest, and
 * parses the JSON reply with parseRouteResult. That parser nests results, lines, segments and
 * segment lines into a TTransitResult and sums each line's time, length and stops. The outcome
 * stays in the result and errorCode fields and is also posted to the handler. transitLines serves
 * as a scratch list that the parser fills and empties for each result entry.
 */
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenvalio.android.tiles.ServiceRequest;

/** 公交换乘路线规划 */
public class TBusRoute {
	///Listener
	OnTransitResultListener listener = null;
	//Bus transfer types
	public static final int  BUS_TYPE_FASTEST     = 1;
	/**
	 * These values, together with BUS_TYPE_FASTEST, are passed unchanged as the request's busType.
	 * Each is a distinct power of two.
	 */
	public static final int  BUS_TYPE_LESSCHANGE  = 2;
	public static final int  BUS_TYPE_LESSWALK    = 4;
	public static final int  BUS_TYPE_NOTSUBWAY   = 8;

	//Array of bus transfer information
	private ArrayList<TTransitLine> transitLines = null;
	//Request
	ServiceRequest requester = null;
	//Results
	TTransitResult result = null;
	//Searching Thread
	Thread routeThread = null;
	//Error code
	int errorCode = 0;

	/**
	 * These are named segment types. The parser stores the reply's segmentType as a plain int
	 * without checking it against them.
	 */
	public static final int BUS_SEGMENT_TYPE_WALK = 1; //步行
    public static final int BUS_SEGMENT_TYPE_BUS = 2; //公交
    public static final int BUS_SEGMENT_TYPE_SUBWAY = 3; //地铁
    public static final int BUS_SEGMENT_TYPE_SUBWAY_WALK = 4; //地铁换乘步行
	//Used for Thread
	Handler handler = new RouteHandler(this);
	//Constructor
	public TBusRoute(OnTransitResultListener listener){
		transitLines = new ArrayList<TTransitLine>();
		this.listener = listener;
		// Unlike the line search, this requester is built without a MapView.
		requester = new ServiceRequest();
	}
	
	/**
	 * @ brief Request information for bus transfer
	 * @ param start: starting point
	 * @ param end: end point
	 * @ param type: bus transfer type
	 */
	public void startRoute(GeoPoint start, GeoPoint end, int type) {
		// Each call builds its own request and thread and replaces routeThread. An earlier thread
		// is not stopped.
		BusRequest request = new BusRequest();
		request.start = start;
		request.end = end;
		request.busType = type;
		routeThread = new Thread(){
			public final void run(){
				String response = null;
				try {
					// errorCode is reset first because parseRouteResult reads it after the
					// resultCode check to decide whether to go on.
					errorCode = 0;
					response = requester.send(request, 3);
					// parseRouteResult can also set errorCode and return null without throwing,
					// for an empty reply or a non-zero resultCode.
					result = parseRouteResult(response);
					
				}
				catch(ClientProtocolException e) {
					result = null;
					errorCode = -12;
					e.printStackTrace();
				}
				catch(IOException e) {
					result = null;
					errorCode = -51;
					e.printStackTrace();
				}
				catch(JSONException e) {
					result = null;
					errorCode = -11;
					e.printStackTrace();
				}
				// The code goes in arg2 and the result in obj as well as staying in the fields, so
				// each request is answered with its own; routeThread is cleared once the message is
				// sent.
				if(handler != null) {
					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg2 = errorCode;
					message.obj = result;
					handler.sendMessage(message);
					routeThread = null;
				}
			}
		};
		routeThread.start();
	}

	/**
	 * @brief Parse the buffer and get return results
	 * @param results
	 * @return TTransitResult
	 */
	private TTransitResult parseRouteResult(String results) throws JSONException {
		// An empty or literal "null" reply sets errorCode to 3 and returns before transitLines is
		// touched.
		if(results.equals("") || results.equals("null")) {
			errorCode = 3;
			return null;
		}
		TTransitResult result = new TTransitResult();
		if(transitLines!=null)
			transitLines.clear();
		//Parse JSON string
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(results);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		//Determine Results
		try {
			// A non-zero resultCode maps to -status - 20, so 2 gives -22. A non-numeric value
			// gives -51. A missing key leaves errorCode at 0, and parsing goes on.
			String resultStr = jsonData.getString("resultCode");
			int status = Integer.parseInt(resultStr);
			if(status != 0) {
				errorCode = -status - 20;
			}
		}catch(NumberFormatException e) {
			errorCode = -51;
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		}
		// A non-zero errorCode ends parsing with a null result.
		if(errorCode!=0)
			return null;
		//Is subway included
		try {
			// A missing hasSubway is stored as false.
			result.setHasSubway(jsonData.getBoolean("hasSubway"));
		}catch(JSONException e) {
			result.setHasSubway(false);
			e.printStackTrace();
		}
		//Result array
		JSONArray resultArray=null;
		try {
			resultArray = jsonData.getJSONArray("results");
		}catch(JSONException e) {
			e.printStackTrace();
		}
		int resultArraySize = resultArray.length();
		for(int m=0; m<resultArraySize; m++){
			JSONObject routeResult=null;
			try {
				routeResult = resultArray.getJSONObject(m);
			}catch(JSONException e) {
				e.printStackTrace();
			}
			int lineType = 0;
			// lineType is set on the one shared result for every entry. After the loop it holds
			// the last entry's value, or -1 if that entry lacks it.
			try {
				lineType = routeResult.getInt("lineType");
				result.setLineType(lineType);
			}catch(JSONException e){
				result.setLineType(-1);
				e.printStackTrace();
			}
			JSONArray lineArray = null;
			try {
				lineArray = routeResult.getJSONArray("lines");
			}catch(JSONException e) {
				e.printStackTrace();
			}
			int lineArraySize = lineArray.length();
			//Parse Line Information
			for(int i = 0; i < lineArraySize; i++) {
				TTransitLine transitLine = new TTransitLine();
				JSONObject oneLine = null;
				try {
					oneLine = lineArray.getJSONObject(i);
				}catch(JSONException e) {
					e.printStackTrace();
				}
				// Line  name
				try {
					String lineName = oneLine.getString("lineName");
					transitLine.setLineName(lineName);
				}catch(JSONException e){
					e.printStackTrace();
				}
				//Segments Information
				JSONArray segments = null;
				try {
					segments = oneLine.getJSONArray("segments");
				}catch(JSONException e) {
					e.printStackTrace();
				}
				int segmentsSize = segments.length();
				int totalCostTime = 0;
				float totalLength = 0.0f;
				int totalStop = 0;
				for(int j = 0; j < segmentsSize; j++) {
					TTransitSegmentInfo segInfo = new TTransitSegmentInfo();
					JSONObject segment = null;
					try {
						segment = segments.getJSONObject(j);
					}catch(JSONException e) {
						e.printStackTrace();
					}
					//Segment Type
					try {
						segInfo.setSegmentType(segment.getInt("segmentType"));
						
					}catch(JSONException e) {
						e.printStackTrace();
					}
					//Starting Station
					JSONObject station = null;
					try {
						station = segment.getJSONObject("stationStart");
					}catch(JSONException e) {
						e.printStackTrace();
					}
					// parseStation throws when lonlat, name or uuid is missing. That leaves this
					// station unset on the segment instead of failing the route.
					try {
						segInfo.setStationStart(parseStation(station));
					}catch(JSONException e){
						e.printStackTrace();
					}
					//End point
					try {
						station = segment.getJSONObject("stationEnd");
					}catch(JSONException e) {
						e.printStackTrace();
						station = null;
					}
					
					try {
						segInfo.setStationEnd(parseStation(station));
					}catch(JSONException e){
						e.printStackTrace();
					}
					//segmentLine
					JSONArray segmentLines = null;
					try {
						segmentLines = segment.getJSONArray("segmentLine");
					}catch(JSONException e){
						e.printStackTrace();
					}
					int segmentLineSize = segmentLines.length();
					ArrayList<TTransitSegmentLine> segmentLineArrays = new ArrayList<TTransitSegmentLine>();
					// Missing numeric fields default to 0, and missing text fields stay unset.
					// setSegmentLine receives the same list on every pass, so the segment ends up
					// holding every parsed line.
					for(int k = 0; k < segmentLineSize;k++) {
						TTransitSegmentLine segmentLine = new TTransitSegmentLine();
						JSONObject line = null;
						try {
							line = segmentLines.getJSONObject(k);
						}catch(JSONException e) {
							e.printStackTrace();
						}
						int costTime = 0;
						
						try {
							int stationCount = line.getInt("segmentStationCount");
							segmentLine.setStationCount(stationCount);
						}catch(JSONException e) {
							segmentLine.setStationCount(0);
							e.printStackTrace();
						}
						try {
							costTime = line.getInt("segmentTime");
							segmentLine.setCostTime(costTime);
						}catch(JSONException e) {
							segmentLine.setCostTime(0);
							e.printStackTrace();
						}
						int transferTime=0;
						try {
							transferTime = line.getInt("segmentTransferTime");
							segmentLine.setTransferTime(transferTime);
						}catch(JSONException e) {
							segmentLine.setTransferTime(0);
							e.printStackTrace();
						}
						int length = 0;
						try {
							length = line.getInt("segmentDistance");
							segmentLine.setLength(length);
						}catch(JSONException e) {
							segmentLine.setLength(0);
							e.printStackTrace();
						}
						String direction = null;
						try {
							direction = line.getString("direction");
							segmentLine.setDirection(direction);
						}catch(JSONException e) {
							e.printStackTrace();
						}
						String linePoint = null;
						try {
							linePoint = line.getString("linePoint");
						}catch(JSONException e) {
							e.printStackTrace();
						}
						ArrayList<GeoPoint> linePoints = parsePoints(linePoint);
						segmentLine.setLinePoints(linePoints);
						String lineName = null;
						try {
							lineName = line.getString("lineName");
							segmentLine.setLineName(lineName);
						}catch(JSONException e) {
							e.printStackTrace();
						}
						String lineUid = null;
						try {
							lineUid = line.getString("byuuid");
							segmentLine.setUid(lineUid);
						}catch(JSONException e) {
							e.printStackTrace();
						}

						segmentLineArrays.add(segmentLine);
						segInfo.setSegmentLine(segmentLineArrays);
					}
					//Total time consuming
					totalCostTime += segInfo.getSegmentLine().get(0).getCostTime();
					if(segInfo.getSegmentLine().get(0).getTransferTime()!=0)
						totalCostTime += segInfo.getSegmentLine().get(0).getTransferTime();
					//total length
					float length = segInfo.getSegmentLine().get(0).getLength();
					totalLength +=length;

					//total stop
					int segmentStationNum = segInfo.getSegmentLine().get(0).getStationCount();
					totalStop += segmentStationNum;

					transitLine.getSegmentInfo().add(segInfo);
				}
				transitLine.setLength(totalLength);
				transitLine.setCostTime(totalCostTime);
				transitLine.setStationCount(totalStop);
				transitLines.add(transitLine);
			}
			// This entry's lines are appended and the scratch list is emptied, so the result holds
			// the lines of all entries in reply order.
			result.getTransitLines().addAll(transitLines);
			transitLines.clear();
		}
		return result;
	}

	/**
	 * @brief Parse the information in the buffered stop
	 * @param station 
	 * @return TBusStationInfo
	 */
	private static TBusStationInfo parseStation(JSONObject station) throws JSONException {
		// lonlat is read as longitude, a comma, then latitude, each scaled by 1000000 and
		// truncated. For example, "2.5,1.25" builds GeoPoint(1250000, 2500000), latitude first.
		// Without a comma the point is null, but the station is still returned. Any missing key
		// throws JSONException to the caller.
		String lonlat = station.getString("lonlat");
		int index = lonlat.indexOf(",");
		GeoPoint point = null;
		if(index!=-1){
			String lon = lonlat.substring(0, index);
			String lat = lonlat.substring(index+1);
			double dlon = Double.parseDouble(lon);
			double dlat = Double.parseDouble(lat);
			point = new GeoPoint((int)(dlat*1000000),
					(int)(dlon*1000000));
		}
		TBusStationInfo stop = new TBusStationInfo();
		String name = station.getString("name");
		stop.setName(name);
		String uid = station.getString("uuid");
		stop.setUid(uid);
		stop.setPoint(point);
		return stop;
	}
	
	
	/**
	 * Parses ';'-separated "lon,lat" pairs, scaled by 1E6 and truncated. For example, "3,4;"
	 * yields one point built from 4000000 and 3000000, and the trailing ';' leaves an empty
	 * remainder that stops the loop. Null input returns null, and an empty string returns an empty
	 * list.
	 */
	private static ArrayList<GeoPoint> parsePoints(String linePoint) {
		
		if(linePoint!=null)
		{
			ArrayList<GeoPoint> linePoints = new ArrayList<GeoPoint>();
			while(true)
			{
				if(linePoint.length()==0)
					break;            //116.302151,39.977162;116.300822,39.976974
				String pair=null;
				int index = linePoint.indexOf(';');
				if(index==-1)
					pair= linePoint.substring(0);
				else
					pair= linePoint.substring(0, index);
				//116.302151,39.977162
				String latText = pair.substring(pair.indexOf(',')+1);
				String lonText = pair.substring(0, pair.indexOf(','));
				double lon = Double.parseDouble(lonText);
				double lat = Double.parseDouble(latText);
				linePoints.add(new GeoPoint((int) (lat*1E6), (int) (lon*1E6)));
				index =linePoint.indexOf(';');
				if(index==-1)
					break;
				else
					linePoint = linePoint.substring(index+1);
			}
			return linePoints;
		}
		return null;
	}

	/**
	 * @brief Listeners receiving the results of bus transfer
	 *
	 */
	public interface OnTransitResultListener {
		/**
		 * @param result
		 * @param errorCode
		 */
		void onTransitResult(TTransitResult result, int errorCode);
	}
}
