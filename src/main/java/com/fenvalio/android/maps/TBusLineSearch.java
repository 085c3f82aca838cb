/*
 * Looks up bus lines on a background thread, either the full detail of one line by its numeric id
 * or the lines matching a name. Both search overloads build a BusRequest and pass it to
 * startSearch, whose thread sends it through the ServiceRequest, parses the JSON reply into
 * TBusLineInfo objects, and stores them in lineResults with a code in errorCode. Completion is
 * then signalled by a message with what set to 1 on the handler. The list and the code travel only
 * in those shared fields, not in the message.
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

/**
 * @brief Bus line
 */
public class TBusLineSearch {
	//Listener
	OnBusLineResultListener listener = null;
	//line search results
	ArrayList<TBusLineInfo> lineResults = null;
	//Searching Thread
	private Thread searchThread = null;
	//current line
	private TBusLineInfo currentLine = null;

	//request the server 
	private ServiceRequest requester = null;
	//error code
	int errorCode = 0;
	//Used for Thread
	private Handler handler = new LineSearchHandler(this);
	/**
	 * Both overloads ask for page 0 with this many entries, so only the first page of up to 300
	 * entries is requested.
	 */
	private static int pageSize = 300;
	/**
	 * This field is static and shared by all instances. The constructor hands its current value to
	 * the requester, so setMapView must run before an instance is built for that instance to
	 * receive it.
	 */
	private static MapView mapView = null;
	/**
	 * @ Constructor
	 * @ param listener: listener
	 */
	public TBusLineSearch(OnBusLineResultListener listener){
		this.listener = listener;
		requester = new ServiceRequest(mapView);
	}

	/**
	 * @brief Input the lineid for searching
	 * @param lineid: lineid(uid) provided by the bus stop
	 */
	public void search(int lineid){
		// String.valueOf of an int is never empty, so this overload always takes the detail path
		// in startSearch.
		BusRequest request = new BusRequest();
		request.lineId = String.valueOf(lineid);
		request.pageNum = 0;
		request.pageSize = pageSize;
		this.startSearch(request);
	}

	/**
	 * @brief Input name of the line for querying
	 * @param name
	 */
	public void search(String name){
		BusRequest request = new BusRequest();
		request.keyword = name;
		request.extra = "";
		request.category = "8";
		request.pageNum = 0;
		request.pageSize = pageSize;
		// A name search leaves lineId unset, which routes the reply to parseLines. Only this
		// overload encodes the request before it is sent.
		ServiceRequest.encode(request);
		this.startSearch(request);
	}

	/**
	 * @brief Set MapView
	 * @param mapView MapView
	 */
	static void setMapView(MapView mapView)
	{
		TBusLineSearch.mapView = mapView;
	}
	/**
	 * @brief  Start Searching Line, Enter the parameters.
	 * @param request: searching parameters
	 * @return Searching Error Code
	 */
	private int startSearch(final BusRequest request){
		
		// Each call starts a fresh thread and overwrites searchThread. The method returns 0 at
		// once, so its return value says nothing about the outcome.
		searchThread = new Thread(){
			public final void run(){
				try{
					// Reset for each search; on success only a list's resultType sets it again.
					errorCode = 0;
					String results = requester.send(request, 2);
					ArrayList<TBusLineInfo> linesArray = new ArrayList<TBusLineInfo>();
					// Both parsers fill linesArray in place, and their return values are ignored
					// here.
					if(request.lineId != null && !request.lineId.equals("")){
						parseLineDetail(results, linesArray, request.lineId);
					}else{
						parseLines(results, linesArray);
					}
					// When parsing finds nothing, the list is assigned empty rather than null.
					// Null only follows a caught exception, which also sets a negative errorCode.
					lineResults = linesArray;
				}
				catch(ClientProtocolException e) {
					lineResults = null;
					errorCode = -12;
					e.printStackTrace();
				}
				catch(IOException e) {
					lineResults = null;
					errorCode = -51;
					e.printStackTrace();
				}
				catch(JSONException e) {
					lineResults = null;
					errorCode = -11;
					e.printStackTrace();
				}
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		searchThread.start();
		return 0;
	}


	/**
	 * @brief parse the list of lines found
	 * @param results
	 * @return ArrayList<TBusLineInfo>
	 */
	private ArrayList<TBusLineInfo> parseLines(String results, ArrayList<TBusLineInfo> arrayLines) throws JSONException {
		// An empty or literal "null" reply returns before errorCode or the list is touched, so the
		// search ends with an empty list and errorCode 0.
		if(results == null || results.equals("null") || results.equals("")){
			return null;
		}
		JSONObject	jsonData = null; 
		//Parse JSON string
		try {
			jsonData = new JSONObject(results);
		} catch (JSONException e) {
			jsonData = null;
			e.printStackTrace();
			throw e;
		}
		//Number of Search Return 
		int count = 0;
		// A missing or non-numeric count is treated as 0, just like an empty reply.
		try {
			String countStr = jsonData.getString("count");
			count = Integer.parseInt(countStr);
		}catch(NumberFormatException e) {
			count = 0;
			e.printStackTrace();
		}catch(JSONException e) {
			count = 0;
			e.printStackTrace();
		}
		if(count == 0) {
			return null;
		}else {
			//Type of Search Return
			int resultType = -51;
			// resultType becomes errorCode only when count is non-zero. For example, count "5"
			// with no resultType key gives errorCode -51 while the lines are still parsed.
			try {
				String typeStr = jsonData.getString("resultType");
				resultType = Integer.parseInt(typeStr);
			}catch (JSONException e) {
				resultType = -51;
				e.printStackTrace();
			}
			errorCode = resultType;
			parseLineData(jsonData, arrayLines);
		}
		return arrayLines;
	}
	
	
	private void parseLineDetail(String results, ArrayList<TBusLineInfo> arrayLines, String lineid) throws JSONException {
		// currentLine is replaced before any check. After an empty reply it holds a blank line
		// that is never added to arrayLines.
		currentLine = new TBusLineInfo();
		if(results == null || results.equals("null") || results.equals("")){
			return;
		}
		JSONObject	jsonData = null; 
		//Parse JSON string
		try {
			jsonData = new JSONObject(results);
		} catch (JSONException e) {
			jsonData = null;
			e.printStackTrace();
			throw e;
		}
		// Each key is read in its own try block. A missing one only prints a trace and leaves that
		// property unset, and parsing goes on to the next key.
		String endTime = null;
		try {
			endTime = jsonData.getString("endtime");
			currentLine.setEndTime(endTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int lineType = 0;
		try {
			lineType = jsonData.getInt("linetype");
			currentLine.setLineType(lineType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String startTime = jsonData.getString("starttime");
			currentLine.setStartTime(startTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("interval");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("totalprice");
			
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		try {
			jsonData.getInt("increasedprice");
			
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		try {
			jsonData.getInt("ismonticket");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("stationnum");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("ticketcal");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		currentLine.setUid(lineid);
		try {
			String name = jsonData.getString("linename");
			currentLine.setName(name);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("ismanual");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("increasedstep");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String company = jsonData.getString("company");
			currentLine.setCompany(company);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("isbidirectional");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			int length = jsonData.getInt("length");
			currentLine.setLength(length);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("totaltime");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			jsonData.getInt("startprice");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String linePoint = null;
		try {
			linePoint = jsonData.getString("linepoint");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A missing linepoint leaves linePoint null, so the line's points are set to null rather
		// than to an empty list.
		ArrayList<GeoPoint> linePoints = parsePoints(linePoint);
		currentLine.setLinePoints(linePoints);
		//Array of stations
		JSONArray stations = null;
		try {
			stations = jsonData.getJSONArray("station");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int size = stations.length();
		for(int i = 0; i < size; i++) {
			JSONObject station = null;
			try {
				station = stations.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GeoPoint point = null;
			TBusStationInfo stopInfo = null;
			try {
				// lonlat holds longitude first. For example, "2.5,1.25" builds GeoPoint(1250000,
				// 2500000) with latitude passed first. Without a comma the point stays null, but
				// the station is still built.
				String lonlat = station.getString("lonlat");
				int index = lonlat.indexOf(",");
				if(index!=-1)
				{
					String lon = lonlat.substring(0, index);
					String lat = lonlat.substring(index+1);
					double dlon = Double.parseDouble(lon);
					double dlat = Double.parseDouble(lat);
					point = new GeoPoint((int)(dlat*1000000),
							(int)(dlon*1000000));
				}
				stopInfo = new TBusStationInfo();
				String name = station.getString("name");
				stopInfo.setName(name);
				String uid = station.getString("uuid");
				stopInfo.setUid(uid);
				stopInfo.setPoint(point);
			}catch(JSONException e) {
				e.printStackTrace();
				stopInfo = null;
			}
			currentLine.getStations().add(stopInfo);
		}
		
		arrayLines.add(currentLine);
		return;
	}
	
	
	/**
	 * Splits ';'-separated "lon,lat" pairs into GeoPoints scaled by 1E6 and truncated toward zero.
	 * For "1.5,2.25;3,4", the first pass yields GeoPoint(2250000, 1500000) and the remainder
	 * yields GeoPoint(4000000, 3000000). A trailing ';' leaves an empty remainder that ends the
	 * loop. Null input returns null, and an empty string returns an empty list.
	 */
	private static ArrayList<GeoPoint> parsePoints(String linePoint) {
		if(linePoint!=null)
		{
			ArrayList<GeoPoint> linePoints = new ArrayList<GeoPoint>();
			while(true)
			{
				if(linePoint.length()==0)
					break;
				String pair=null;
				int index = linePoint.indexOf(';');
				if(index==-1)
					pair= linePoint.substring(0);
				else
					pair= linePoint.substring(0, index); 
				String latText = pair.substring(pair.indexOf(',')+1);
				String lonText = pair.substring(0, pair.indexOf(','));
				double lon = Double.parseDouble(lonText);
				double lat = Double.parseDouble(latText);
				linePoints.add(new GeoPoint( (int) (lat*1E6), (int) (lon*1E6)));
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
	 * @brief Parse Buffer Data
	 * @param jsonData
	 */
	private static void parseLineData(JSONObject jsonData, ArrayList<TBusLineInfo> arrayLine) {
		JSONArray lineDatas = null;
		try {
			lineDatas = jsonData.getJSONArray("lineData");
		} catch (JSONException e1) {
			return;
		}
		int size = lineDatas.length();
		for(int i = 0; i < size; i++) {
			JSONObject lineData = null;
			try {
				lineData = lineDatas.getJSONObject(i);
			} catch (JSONException e) {
				lineData = null;
				e.printStackTrace();
			}
			// A missing or non-numeric poiType becomes -1, so that entry is skipped. Only entries
			// with poiType 103 become lines.
			int poiType = -1;
			try {
				String poiTypeText = lineData.getString("poiType");
				poiType = Integer.parseInt(poiTypeText);
			}catch(NumberFormatException e) {
				poiType = -1;
				e.printStackTrace();
			}catch(JSONException e) {
				poiType = -1;
				e.printStackTrace();
			}
			if(poiType==103){
				TBusLineInfo lineInfo = null;
				String info = null;
				// A missing name or uuid only prints a trace. The line is still added with that
				// property unset.
				lineInfo = new TBusLineInfo();
				try {
					info = lineData.getString("name");
					lineInfo.setName(info);
				}catch(JSONException e) {
					e.printStackTrace();
				}
				
				//UID
				try {
					info = lineData.getString("uuid");
					lineInfo.setUid(info);
				}catch(JSONException e) {
					e.printStackTrace();
				}
				
				//Number of Bus Stops
				try {
					info = lineData.getString("stationNum");
					Integer.parseInt(info);
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}catch(JSONException e) {
					e.printStackTrace();
				}

				
				arrayLine.add(lineInfo);
			}
		}
	}


	/**
	 * @Interface for the bus line search result
	 */
	
	
	public interface OnBusLineResultListener {
		void onBusLineResult(ArrayList<TBusLineInfo> linesInfoArray, int errorCode);

	}
	
	
}
