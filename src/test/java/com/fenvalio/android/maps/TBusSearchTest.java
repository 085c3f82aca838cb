/*
 * Checks the bus line search and the transit route planner against a local HTTP service on the map
 * service's port, either MapService or a fixed-body HttpServer from serve. Both clients answer
 * through listeners that store their result and error code in the shared fields and raise
 * answered. await drives the main looper until that flag is up and then lowers it, so every
 * request made through these listeners must be followed by one await before the fields are read.
 * Only one server can hold the port at a time, which is why each test stops its own in finally.
 */
package com.fenvalio.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.map.MapService;

@RunWith(RobolectricTestRunner.class)
public class TBusSearchTest {
	private static final GeoPoint STATION_SQUARE = new GeoPoint(34169000, 108521000);
	private static final GeoPoint TECH_PARK = new GeoPoint(34131000, 108619000);
	private ArrayList<TBusLineInfo> lines;
	private TTransitResult route;
	/**
	 * Error code of the latest answer: the tests expect 0 on success, -51 with no service
	 * listening and -11 for a body that is not JSON.
	 */
	private int code;
	/**
	 * Set by either listener and cleared by await; JUnit builds a new test instance per method, so
	 * each test starts with it false and with lines and route null.
	 */
	private boolean answered;

	private final TBusLineSearch.OnBusLineResultListener lineListener = (found, errorCode) -> {
		lines = found;
		code = errorCode;
		answered = true;
	};
	private final TBusRoute.OnTransitResultListener routeListener = (result, errorCode) -> {
		route = result;
		code = errorCode;
		answered = true;
	};

	/**
	 * Polls every 10 ms for up to 10 s, idling the main looper each time so answers posted to it
	 * are delivered; clearing answered afterwards keeps the next await from returning at once on
	 * this same answer.
	 */
	private void await() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!answered && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(answered);
		answered = false;
	}

	/** Answers every request on the map service's port with body. */
	private static HttpServer serve(String body) throws Exception {
		// Binding loopback on MapService.PORT puts this server where the clients look for the map
		// service, so it cannot run while MapService is started.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), MapService.PORT), 0);
		server.createContext("/", exchange -> {
			// The content length is the UTF-8 byte count, not the string length: "1路" is 2 chars
			// but 4 bytes.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static List<String> names(List<TBusLineInfo> lines) {
		List<String> names = new ArrayList<>();
		for (TBusLineInfo line : lines)
			names.add(line.getName());
		return names;
	}

	private static List<Integer> segmentTypes(TTransitLine line) {
		List<Integer> types = new ArrayList<>();
		for (TTransitSegmentInfo segment : line.getSegmentInfo())
			types.add(segment.getSegmentType());
		return types;
	}

	@Test
	public void lineSearchFindsLinesByKeywordThenALineByItsId() throws Exception {
		MapService service = MapService.start();
		try {
			TBusLineSearch search = new TBusLineSearch(lineListener);
			// The keyword "1路" yields both "1路" and "21路", in that order.
			search.search("1路");
			await();
			assertEquals(0, code);
			assertEquals(Arrays.asList("1路", "21路"), names(lines));
			// The id search takes the uid as an int; the second result's uid "121" brings back a
			// one-element list holding that line with its stations and points.
			search.search(Integer.parseInt(lines.get(1).getUid()));
			await();
			TBusLineInfo line = lines.get(0);
			assertEquals("21路", line.getName());
			assertEquals("121", line.getUid());
			assertEquals("科技园", line.getStations().get(2).getName());
			assertEquals(34130000, line.getStations().get(2).getPoint().getLatitudeE6());
			assertEquals(3, line.getLinePoints().size());
			search.search("地铁");
			await();
			assertEquals(Arrays.asList("地铁2号线"), names(lines));
			// A keyword with no match is answered with an empty list, not null.
			search.search("99路");
			await();
			assertTrue(lines.isEmpty());
		} finally {
			service.stop();
		}
	}

	@Test
	public void routeSearchPlansTransitBetweenTwoPoints() throws Exception {
		MapService service = MapService.start();
		try {
			new TBusRoute(routeListener).startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_FASTEST);
			await();
			assertEquals(0, code);
			assertTrue(route.hasSubway());
			TTransitLine fastest = route.getTransitLines().get(0);
			assertEquals("地铁2号线 - 12路", fastest.getLineName());
			// Both ends are type 1; the subway leg is 3 and the bus leg 2, while the no-subway
			// plan below shows 1, 2, 2, 1.
			assertEquals(Arrays.asList(1, 3, 2, 1), segmentTypes(fastest));
			assertEquals("东关", fastest.getSegmentInfo().get(1).getStationEnd().getName());
			// minutes walked, ridden and waited: 2 + (15 + 3) + (10 + 5) + 2
			assertEquals(37, fastest.getCostTime());
			assertEquals(3, fastest.getStationCount());

			new TBusRoute(routeListener).startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_NOTSUBWAY);
			await();
			assertEquals(false, route.hasSubway());
			assertEquals("1路 - 12路", route.getTransitLines().get(0).getLineName());
			assertEquals(Arrays.asList(1, 2, 2, 1), segmentTypes(route.getTransitLines().get(0)));

			// nowhere near a station
			new TBusRoute(routeListener).startRoute(new GeoPoint(39900000, 116400000), TECH_PARK, TBusRoute.BUS_TYPE_FASTEST);
			await();
			// A start far from every station is still answered with code 0, only with no lines.
			assertEquals(0, code);
			assertTrue(route.getTransitLines().isEmpty());

			// two routes asked at once of one instance: each is answered with its own
			List<String> firsts = new ArrayList<>();
			TBusRoute both = new TBusRoute((result, errorCode) -> firsts.add(result.getTransitLines().get(0).getLineName()));
			both.startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_FASTEST);
			both.startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_NOTSUBWAY);
			// Waits by hand because this listener fills its own list instead of raising answered;
			// the answers are compared as sets since their order is not fixed.
			long deadline = System.currentTimeMillis() + 10000;
			while (firsts.size() < 2 && System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(new HashSet<>(Arrays.asList("地铁2号线 - 12路", "1路 - 12路")), new HashSet<>(firsts));
		} finally {
			service.stop();
		}
	}

	@Test
	public void withTheServiceDownBothReportNoConnectionUntilItIsBack() throws Exception {
		TBusLineSearch search = new TBusLineSearch(lineListener);
		search.search("1路");
		await();
		// With nothing listening the search still calls back, with null lines and -51.
		assertNull(lines);
		assertEquals(-51, code);
		TBusRoute routes = new TBusRoute(routeListener);
		routes.startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_LESSWALK);
		await();
		assertNull(route);
		assertEquals(-51, code);

		// the same instances, once the service answers, report no error
		MapService service = MapService.start();
		try {
			// The same instances succeed once the service is up, so the failed requests left
			// nothing behind in them.
			search.search(121);
			await();
			assertEquals(0, code);
			assertEquals("21路", lines.get(0).getName());
			routes.startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_LESSWALK);
			await();
			assertEquals(0, code);
			assertEquals(3, route.getTransitLines().size());
		} finally {
			service.stop();
		}
	}

	@Test
	public void anAnswerThatIsNotJsonReportsAParseError() throws Exception {
		// Any body that is not JSON gives -11 for keyword, id and route requests alike.
		HttpServer server = serve("<html>502 Bad Gateway</html>");
		try {
			new TBusLineSearch(lineListener).search("1路");
			await();
			assertNull(lines);
			assertEquals(-11, code);
			new TBusLineSearch(lineListener).search(121);
			await();
			assertEquals(-11, code);
			new TBusRoute(routeListener).startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_FASTEST);
			await();
			assertNull(route);
			assertEquals(-11, code);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void everyEntryOfTheRouteResultsAddsItsLinesOnce() throws Exception {
		String station = "{\"name\":\"a\",\"uuid\":\"1\",\"lonlat\":\"108.52,34.17\"}";
		String line = "{\"lineName\":\"%s\",\"segments\":[{\"segmentType\":2,\"stationStart\":" + station
				+ ",\"stationEnd\":" + station + ",\"segmentLine\":[{\"segmentTime\":5}]}]}";
		// The body has two results entries with one line each; the planner must list both lines,
		// once each, in entry order.
		HttpServer server = serve("{\"resultCode\":\"0\",\"hasSubway\":false,\"results\":[{\"lineType\":1,\"lines\":["
				+ String.format(line, "1路") + "]},{\"lineType\":1,\"lines\":[" + String.format(line, "12路") + "]}]}");
		try {
			new TBusRoute(routeListener).startRoute(STATION_SQUARE, TECH_PARK, TBusRoute.BUS_TYPE_FASTEST);
			await();
			assertEquals(0, code);
			List<String> names = new ArrayList<>();
			for (TTransitLine found : route.getTransitLines())
				names.add(found.getLineName());
			assertEquals(Arrays.asList("1路", "12路"), names);
		} finally {
			server.stop(0);
		}
	}
}
