/*
 * Builds one JSONObject per call and picks the endpoint from type: 3 is transit, and anything else
 * is busline. It URL-encodes the whole JSON into the query string and runs a blocking GET with a
 * fresh client, so send belongs off the UI thread. Only a line search reads the map view, and only
 * when one was given to the constructor.
 */
package com.fenvalio.android.tiles;

import com.fenvalio.android.maps.BusRequest;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the map service's bus search. The request goes as JSON in the postStr parameter of a GET
 * to busline (type 2: lines by keyword, or one line's detail by uuid) or transit (type 3: routes
 * between two points); the answer is the JSON text the callers parse. A line search made with a
 * map view also sends the view's level and bounds.
 */
public final class ServiceRequest {
	private static final String SERVICE_URL = "http://maps.example:18207/";

	private MapView mapView = null;

	public ServiceRequest() {
	}

	public ServiceRequest(MapView mapView) {
		this.mapView = mapView;
	}

	/** URL-encodes the keyword (UTF-8) in place; send passes it on as it is. */
	public static void encode(BusRequest request) {
		try {
			// If this runs before send, the keyword is percent-encoded twice in the URL: once here
			// and once with the whole JSON.
			request.keyword = URLEncoder.encode(request.keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An HTTP status other than 2xx throws ClientProtocolException, no connection IOException, a
	 * request that cannot be written as JSON JSONException.
	 */
	public String send(BusRequest request, int type) throws ClientProtocolException, IOException, JSONException {
		JSONObject post = new JSONObject();
		String service;
		if (type == 3) {
			service = "transit";
			post.put("startposition", lonlat(request.start));
			post.put("endposition", lonlat(request.end));
			post.put("linetype", request.busType);
		} else {
			service = "busline";
			// JSONObject.put with a null value leaves the key out, so a keyword search without a
			// lineId sends no uuid, and a detail request without a keyword sends no keyWord.
			post.put("uuid", request.lineId);
			post.put("keyWord", request.keyword);
			post.put("category", request.category);
			post.put("extra", request.extra);
			post.put("start", request.pageNum);
			post.put("count", request.pageSize);
			if (mapView != null) {
				// south-west then north-east corner
				post.put("level", mapView.getZoomLevel());
				// The bottom-left and top-right screen corners give four comma-joined numbers, a
				// longitude and latitude for each corner.
				post.put("mapBound", lonlat(mapView.getProjection().fromPixels(0, mapView.getHeight())) + ","
						+ lonlat(mapView.getProjection().fromPixels(mapView.getWidth(), 0)));
			}
		}
		BasicHttpParams params = new BasicHttpParams();
		// Twenty seconds each for connecting and for waiting on data.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpGet get = new HttpGet(SERVICE_URL + service + "?postStr=" + URLEncoder.encode(post.toString(), "UTF-8"));
		// BasicResponseHandler returns the body as a string and turns a non-2xx status into an
		// exception.
		return new DefaultHttpClient(params).execute(get, new BasicResponseHandler());
	}

	private static String lonlat(GeoPoint point) {
		// Degrees as plain doubles, longitude first: GeoPoint(39900000, 116400000) gives
		// "116.4,39.9".
		return point.getLongitudeE6() / 1E6 + "," + point.getLatitudeE6() / 1E6;
	}
}
