/*
 * Rereads the data file on every request, so edits apply without a restart; any method, and any
 * path starting with either context, gets 200, and the advertised url names the fixed
 * update-server.example host although the listener binds only loopback.
 */
package stubs.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the update server (update-server.example:8080, which the client's UpdateManager asks).
 * Listens on 127.0.0.1 only. GET /mindeye-huiyan/updateInfo answers the version JSON that
 * UpdateManager.parseVersionInfo parses, read from a data file (default stubs/update-info.json:
 * version, description, archive); GET /mindeye-huiyan/download serves the archive that file names.
 * Start by hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.update.UpdateServer
 */
public class UpdateServer {
	public static final int PORT = 8080;
	private final HttpServer server;
	private final Path dataFile;

	public UpdateServer(Path dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/mindeye-huiyan/updateInfo", ex -> answer(ex, info().toJSONString().getBytes(StandardCharsets.UTF_8)));
		server.createContext("/mindeye-huiyan/download", ex -> answer(ex, Files.readAllBytes(Paths.get(data().getString("archive")))));
	}

	private JSONObject data() throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
	}

	private JSONObject info() throws IOException {
		JSONObject data = data();
		JSONObject info = new JSONObject();
		info.put("version", data.getString("version"));
		info.put("description", data.getString("description"));
		info.put("url", "http://update-server.example:" + PORT + "/mindeye-huiyan/download");
		return info;
	}

	private static void answer(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public UpdateServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** args: [data file] [minutes to run, default 30]; it stops by itself after that. */
	public static void main(String[] args) throws Exception {
		UpdateServer server = new UpdateServer(Paths.get(args.length > 0 ? args[0] : "stubs/update-info.json")).start();
		System.out.println("update stand-in on 127.0.0.1:" + PORT);
		Thread.sleep(60_000L * (args.length > 1 ? Integer.parseInt(args[1]) : 30));
		server.stop();
	}
}
