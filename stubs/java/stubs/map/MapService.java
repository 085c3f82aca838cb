/*
 * Stand-in for the online map service of the map library (com.fenvalio.android.tiles/maps): its
 * tile server, layer list and bus search. An HTTP server on 127.0.0.1 (host maps.example in
 * stubs/hosts) that serves
 *   /layers.xml                      the layer list LayerManager reads (levels 1-18, base layer
 *                                    背景 and labels 地名, both pointing at /tile),
 *   /tile?T=bg|label&x=&y=&l=        a 256 px PNG drawn for the tile: base tiles are coloured
 *                                    squares with a grid, label tiles show "l/x/y" on clear ground,
 *   /busline?postStr={...}           bus lines whose name holds keyWord, or one line's detail by uuid,
 *   /transit?postStr={...}           transit routes between startposition and endposition,
 * answering bus questions from the network in stubs/bus-network.json (searched whole: the level
 * and mapBound a line search may carry are not used).
 */
package stubs.map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MapService {
	public static final int PORT = 18207;
	public static final int BASE_A = 0xF2EFE9, BASE_B = 0xDDEBD3, GRID = 0xB4B4B4, LABEL = 0x202060;
	static final int WALK_RADIUS = 1000; // metres to or from a station
	static final int WALK_SPEED = 80, BUS_SPEED = 300, SUBWAY_SPEED = 600; // metres a minute

	private final HttpServer server;
	private final int port;
	private final Map<String, JSONObject> stations = new LinkedHashMap<>();
	private final List<JSONObject> lines = new ArrayList<>();

	private MapService(int port) throws IOException {
		this.port = port;
		JSONObject network = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/bus-network.json")), StandardCharsets.UTF_8));
		for (Object s : network.getJSONArray("stations"))
			stations.put(((JSONObject) s).getString("uuid"), (JSONObject) s);
		for (Object l : network.getJSONArray("lines"))
			lines.add((JSONObject) l);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static MapService start() throws IOException {
		return new MapService(PORT);
	}

	public void stop() {
		server.stop(0);
	}

	/** args: [minutes to run, default 30]; it stops by itself after that. */
	public static void main(String[] args) throws Exception {
		MapService service = start();
		System.out.println("map service on http://maps.example:" + PORT + "/ (stops after the given minutes)");
		Thread.sleep(60_000L * (args.length > 0 ? Integer.parseInt(args[0]) : 30));
		service.stop();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			if (path.equals("/layers.xml")) {
				type = "text/xml; charset=UTF-8";
				body = layersXml().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/tile")) {
				type = "image/png";
				body = tile(query.get("T"), Integer.parseInt(query.get("l")), Integer.parseInt(query.get("x")), Integer.parseInt(query.get("y")));
			} else if (path.equals("/busline")) {
				body = json(busLine(JSON.parseObject(query.get("postStr"))));
			} else if (path.equals("/transit")) {
				body = json(transit(JSON.parseObject(query.get("postStr"))));
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (RuntimeException e) {
			// a request without the parameters it needs
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// Stations are shared by several segments: written out in full each time, without $ref.
	private static byte[] json(JSONObject answer) {
		return JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
	}

	/** MapType attributes and Level/Layer layout as LayerManager.parseMapType reads them. */
	String layersXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Layers>\n");
		xml.append("\t<MapType name=\"矢量\" id=\"0\" minLevel=\"1\" maxLevel=\"18\" subNames=\"背景,地名\">\n");
		for (int level = 1; level <= 18; level++) {
			xml.append("\t\t<Level level=\"").append(level).append("\" count=\"2\">\n");
			xml.append("\t\t\t<Layer id=\"0\" type=\"0\" name=\"背景\">http://maps.example:").append(port).append("/tile?T=bg</Layer>\n");
			xml.append("\t\t\t<Layer id=\"1\" type=\"0\" name=\"地名\">http://maps.example:").append(port).append("/tile?T=label</Layer>\n");
			xml.append("\t\t</Level>\n");
		}
		return xml.append("\t</MapType>\n</Layers>\n").toString();
	}

	private static byte[] tile(String layer, int level, int x, int y) throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (layer.equals("bg")) {
			g.setColor(new Color((x + y) % 2 == 0 ? BASE_A : BASE_B));
			g.fillRect(0, 0, 256, 256);
			g.setColor(new Color(GRID));
			for (int i = 0; i < 256; i += 32) {
				g.drawLine(i, 0, i, 255);
				g.drawLine(0, i, 255, i);
			}
		} else if (layer.equals("label")) {
			g.setColor(new Color(LABEL));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
			g.drawString(level + "/" + x + "/" + y, 40, 136);
		} else {
			throw new IllegalArgumentException("no layer " + layer);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** By uuid: the line's detail (null, written "null", when there is none); else the lines named with keyWord. */
	private JSONObject busLine(JSONObject post) throws IOException {
		if (post.containsKey("uuid")) {
			for (JSONObject line : lines)
				if (line.getString("uuid").equals(post.getString("uuid")))
					return lineDetail(line);
			return null;
		}
		String keyword = URLDecoder.decode(post.getString("keyWord"), "UTF-8");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject line : lines)
			if (line.getString("name").contains(keyword))
				found.add(line);
		int from = Math.min(found.size(), post.getIntValue("start") * post.getIntValue("count"));
		JSONArray data = new JSONArray();
		for (JSONObject line : found.subList(from, Math.min(found.size(), from + post.getIntValue("count")))) {
			JSONObject item = new JSONObject();
			item.put("poiType", "103");
			item.put("name", line.getString("name"));
			item.put("uuid", line.getString("uuid"));
			item.put("stationNum", String.valueOf(line.getJSONArray("stations").size()));
			data.add(item);
		}
		JSONObject answer = new JSONObject();
		answer.put("count", String.valueOf(found.size()));
		answer.put("resultType", "0");
		answer.put("lineData", data);
		return answer;
	}

	/** Every line of this network runs both ways at a flat fare. */
	private JSONObject lineDetail(JSONObject line) {
		List<JSONObject> stops = stopsOf(line);
		int length = pathLength(stops, 0, stops.size() - 1);
		JSONObject d = new JSONObject();
		d.put("linename", line.getString("name"));
		d.put("linetype", line.getIntValue("linetype"));
		d.put("company", line.getString("company"));
		d.put("starttime", line.getString("starttime"));
		d.put("endtime", line.getString("endtime"));
		d.put("interval", line.getIntValue("interval"));
		d.put("startprice", line.getIntValue("price"));
		d.put("totalprice", line.getIntValue("price"));
		d.put("increasedprice", 0);
		d.put("increasedstep", 0);
		d.put("ticketcal", 0);
		d.put("ismonticket", 1);
		d.put("ismanual", 0);
		d.put("isbidirectional", 1);
		d.put("stationnum", stops.size());
		d.put("length", length);
		d.put("totaltime", minutes(length, speed(line)));
		d.put("linepoint", points(stops, 0, stops.size() - 1));
		JSONArray station = new JSONArray();
		station.addAll(stops);
		d.put("station", station);
		return d;
	}

	/** A route: the rides taken, from which station to which, and the walks at both ends. */
	private final class Route {
		final List<JSONObject> rideLines = new ArrayList<>();
		final List<JSONObject> from = new ArrayList<>(), to = new ArrayList<>();
		double walk;
		int time;
	}

	/**
	 * Routes with at most one change, from a station within walking distance of the start to one
	 * within walking distance of the end. linetype 8 leaves out the subway; 2 puts fewer changes
	 * first, 4 less walking, otherwise the quickest first. The best three, one per line sequence.
	 */
	private JSONObject transit(JSONObject post) {
		double[] start = lonlat(post.getString("startposition"));
		double[] end = lonlat(post.getString("endposition"));
		int type = post.getIntValue("linetype");
		List<Route> routes = new ArrayList<>();
		for (JSONObject s : stations.values()) {
			for (JSONObject e : stations.values()) {
				if (s == e || distance(start, lonlat(s)) > WALK_RADIUS || distance(lonlat(e), end) > WALK_RADIUS)
					continue;
				for (JSONObject a : lines) {
					if ((type & 8) != 0 && a.getIntValue("linetype") == 2 || stopsOf(a).indexOf(s) < 0)
						continue;
					if (stopsOf(a).contains(e))
						routes.add(route(start, end, new JSONObject[] {a}, new JSONObject[] {s, e}));
					for (JSONObject b : lines) {
						if (b == a || (type & 8) != 0 && b.getIntValue("linetype") == 2 || !stopsOf(b).contains(e))
							continue;
						for (JSONObject t : stopsOf(a))
							if (t != s && t != e && stopsOf(b).contains(t))
								routes.add(route(start, end, new JSONObject[] {a, b}, new JSONObject[] {s, t, e}));
					}
				}
			}
		}
		Comparator<Route> order = Comparator.comparingInt(r -> r.time);
		if ((type & 2) != 0)
			order = Comparator.<Route>comparingInt(r -> r.rideLines.size()).thenComparing(order);
		else if ((type & 4) != 0)
			order = Comparator.<Route>comparingDouble(r -> r.walk).thenComparing(order);
		routes.sort(order);
		JSONArray found = new JSONArray();
		List<String> seen = new ArrayList<>();
		boolean subway = false;
		for (Route r : routes) {
			String name = names(r);
			if (seen.contains(name) || seen.size() == 3)
				continue;
			seen.add(name);
			found.add(routeJson(r, name, start, end));
			for (JSONObject line : r.rideLines)
				subway |= line.getIntValue("linetype") == 2;
		}
		JSONObject result = new JSONObject();
		result.put("lineType", type);
		result.put("lines", found);
		JSONObject answer = new JSONObject();
		answer.put("resultCode", "0");
		answer.put("hasSubway", subway);
		answer.put("results", new JSONArray(List.<Object>of(result)));
		return answer;
	}

	private Route route(double[] start, double[] end, JSONObject[] rideLines, JSONObject[] stops) {
		Route r = new Route();
		r.walk = distance(start, lonlat(stops[0])) + distance(lonlat(stops[stops.length - 1]), end);
		r.time = minutes((int) r.walk, WALK_SPEED);
		for (int i = 0; i < rideLines.length; i++) {
			r.rideLines.add(rideLines[i]);
			r.from.add(stops[i]);
			r.to.add(stops[i + 1]);
			List<JSONObject> line = stopsOf(rideLines[i]);
			r.time += rideLines[i].getIntValue("interval") / 2 + minutes(pathLength(line, line.indexOf(stops[i]), line.indexOf(stops[i + 1])), speed(rideLines[i]));
		}
		return r;
	}

	private static String names(Route r) {
		StringBuilder name = new StringBuilder();
		for (JSONObject line : r.rideLines)
			name.append(name.length() == 0 ? "" : " - ").append(line.getString("name"));
		return name.toString();
	}

	/** Segments as TBusRoute.parseRouteResult reads them: walk, ride(s), walk. */
	private JSONObject routeJson(Route r, String name, double[] start, double[] end) {
		JSONArray segments = new JSONArray();
		JSONObject origin = place("起点", start), destination = place("终点", end);
		segments.add(walk(origin, r.from.get(0)));
		for (int i = 0; i < r.rideLines.size(); i++) {
			JSONObject line = r.rideLines.get(i);
			List<JSONObject> stops = stopsOf(line);
			int a = stops.indexOf(r.from.get(i)), b = stops.indexOf(r.to.get(i));
			int length = pathLength(stops, a, b);
			JSONObject segmentLine = new JSONObject();
			segmentLine.put("lineName", line.getString("name"));
			segmentLine.put("byuuid", line.getString("uuid"));
			segmentLine.put("direction", stops.get(b > a ? stops.size() - 1 : 0).getString("name"));
			segmentLine.put("segmentStationCount", Math.abs(b - a));
			segmentLine.put("segmentTime", minutes(length, speed(line)));
			segmentLine.put("segmentTransferTime", line.getIntValue("interval") / 2);
			segmentLine.put("segmentDistance", length);
			segmentLine.put("linePoint", points(stops, a, b));
			segments.add(segment(line.getIntValue("linetype") == 2 ? 3 : 2, r.from.get(i), r.to.get(i), segmentLine));
		}
		segments.add(walk(r.to.get(r.to.size() - 1), destination));
		JSONObject json = new JSONObject();
		json.put("lineName", name);
		json.put("segments", segments);
		return json;
	}

	private static JSONObject walk(JSONObject from, JSONObject to) {
		int length = (int) distance(lonlat(from), lonlat(to));
		JSONObject segmentLine = new JSONObject();
		segmentLine.put("lineName", "");
		segmentLine.put("byuuid", "");
		segmentLine.put("direction", to.getString("name"));
		segmentLine.put("segmentStationCount", 0);
		segmentLine.put("segmentTime", minutes(length, WALK_SPEED));
		segmentLine.put("segmentTransferTime", 0);
		segmentLine.put("segmentDistance", length);
		segmentLine.put("linePoint", from.getString("lonlat") + ";" + to.getString("lonlat"));
		return segment(1, from, to, segmentLine);
	}

	private static JSONObject segment(int type, JSONObject from, JSONObject to, JSONObject segmentLine) {
		JSONObject segment = new JSONObject();
		segment.put("segmentType", type);
		segment.put("stationStart", from);
		segment.put("stationEnd", to);
		segment.put("segmentLine", new JSONArray(List.<Object>of(segmentLine)));
		return segment;
	}

	private static JSONObject place(String name, double[] lonlat) {
		JSONObject place = new JSONObject();
		place.put("name", name);
		place.put("uuid", "");
		place.put("lonlat", lonlat[0] + "," + lonlat[1]);
		return place;
	}

	private List<JSONObject> stopsOf(JSONObject line) {
		List<JSONObject> stops = new ArrayList<>();
		for (Object uuid : line.getJSONArray("stations"))
			stops.add(stations.get(uuid));
		return stops;
	}

	private static int speed(JSONObject line) {
		return line.getIntValue("linetype") == 2 ? SUBWAY_SPEED : BUS_SPEED;
	}

	private static int minutes(int metres, int speed) {
		return (metres + speed - 1) / speed;
	}

	/** Metres along the stops from index a to b, either way. */
	private static int pathLength(List<JSONObject> stops, int a, int b) {
		double length = 0;
		for (int i = Math.min(a, b); i < Math.max(a, b); i++)
			length += distance(lonlat(stops.get(i)), lonlat(stops.get(i + 1)));
		return (int) length;
	}

	private static String points(List<JSONObject> stops, int a, int b) {
		StringBuilder points = new StringBuilder();
		for (int i = a; ; i += b > a ? 1 : -1) {
			points.append(points.length() == 0 ? "" : ";").append(stops.get(i).getString("lonlat"));
			if (i == b)
				return points.toString();
		}
	}

	private static double[] lonlat(JSONObject place) {
		return lonlat(place.getString("lonlat"));
	}

	private static double[] lonlat(String lonlat) {
		String[] parts = lonlat.split(",");
		return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
	}

	/** Metres between two lon,lat points (equirectangular, fine at city scale). */
	private static double distance(double[] a, double[] b) {
		double x = Math.toRadians(b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
		double y = Math.toRadians(b[1] - a[1]);
		return 6371000 * Math.sqrt(x * x + y * y);
	}
}
