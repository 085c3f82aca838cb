/*
 * All state lives in memory: accounts, nodes and stock are parsed once from the data file, and
 * added devices, activations and new passwords change only those maps, never the file.
 */
package stubs.platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the video platform the client logs in to (its dispatch, control, login and media
 * servers). It replaces the real platform, which cannot be had. It speaks the protocol as the client writes
 * it (frames: u32 length, i16 msgId, u8 type, u8 bodyType, i64 requestId, JSON; replies add an i8
 * state after the request id) and computes every answer from the data file (stubs/platform-data.json)
 * and the request. Loopback only; threads are daemons, and stop() closes every socket.
 * Each server is a table of handlers by message id, so more messages and servers can be added.
 * Media: 702 on the login connection hands out the media server (a host name from stubs/hosts) and a
 * session; there 1502 / 1508 start a stream of the channel's Camera (MediaStream), 1530 / 1531 take
 * and give back its talk channel, 1505 uploads are decoded and their level logged (heard() tells
 * the last level a channel heard), and 1507 PTZ commands move the camera (logged). Playback: 803 on
 * the login connection finds the channel's recording in the asked range (recordings: times of day
 * recorded every day) and hands out a session; 1502 with it streams the recorded frames of that
 * range, each with its own time.
 *
 * Start by hand: PlatformServer [dataFile [dispatchPort [minutes]]] (defaults stubs/platform-data.json, 36000, 30);
 * it stops by itself after that many minutes.
 */
public class PlatformServer {

	/** Answers one request frame on a connection. */
	public interface Handler {
		void handle(Conn conn, Frame req) throws IOException;
	}

	/** A received frame, the length prefix removed. */
	public static class Frame {
		public short msgId;
		public byte type;
		public byte bodyType;
		public long requestId;
		public byte[] body;

		public JSONObject json() {
			return body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** One client connection; remembers the account logged in on it. */
	public static class Conn {
		public final Socket socket;
		private final DataOutputStream out;
		public JSONObject account;
		/** the camera this media connection streams; PTZ commands on the connection move it */
		public Camera camera;
		MediaStream media;
		/** a playback's recorded range (from, to), or null: live */
		LocalDateTime[] range;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		/** Writes one frame: the length, then the payload. */
		public synchronized void send(byte[] payload) throws IOException {
			out.write(ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array());
			out.flush();
		}

		/** Reply head as JsonIoHandlerAdapter reads it, then the UTF-8 JSON body. */
		public void reply(Frame req, int state, Object body) throws IOException {
			byte[] json = body == null ? new byte[0] : JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
			ByteBuffer b = ByteBuffer.allocate(13 + json.length);
			b.putShort(req.msgId).put((byte) 0).put(req.bodyType).putLong(req.requestId).put((byte) state).put(json);
			send(b.array());
		}
	}

	/** Messages whose head has no request id. */
	private static final short KEEP_ALIVE = 9999, AUDIO_DATA = 1505, PTZ = 1507;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final JSONObject data;
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> nodes = new HashMap<String, JSONObject>();
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Socket> sockets = new ArrayList<Socket>();
	/** cameras by channel node id, made on first use and kept (with their PTZ state) */
	private final Map<String, Camera> cameras = new HashMap<String, Camera>();
	/** 702 sessions: "account sessionID" -> camera */
	private final Map<String, Camera> sessions = new HashMap<String, Camera>();
	/** 803 sessions: "account sessionID" -> the recorded range to stream */
	private final Map<String, LocalDateTime[]> ranges = new HashMap<String, LocalDateTime[]>();
	private int nodeSeq;
	private int dispatchPort;
	private int mediaPort;

	public PlatformServer(String dataFile) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		for (Object o : data.getJSONArray("accounts")) {
			JSONObject a = (JSONObject) o;
			accounts.put(a.getString("account"), a);
		}
		for (Object o : data.getJSONArray("nodes")) {
			JSONObject n = (JSONObject) o;
			nodes.put(n.getString("id"), n);
		}
	}

	/** Starts the three servers; dispatchPort 0 takes a free port. */
	public void start(int dispatchPort) throws IOException {
		Map<Short, Handler> login = new HashMap<Short, Handler>();
		login.put((short) 700, this::login);
		login.put((short) 701, this::subNodes);
		login.put((short) 5004, this::addDevice);
		login.put((short) 5002, this::resetPwd);
		login.put((short) 702, this::videoApply);
		login.put((short) 803, this::playBack);
		Map<Short, Handler> media = new HashMap<Short, Handler>();
		media.put((short) 1502, this::watch);
		media.put((short) 1508, this::watch);
		media.put((short) 1530, this::talkApply);
		media.put((short) 1531, this::talkStop);
		media.put(AUDIO_DATA, (c, f) -> media(c).talk(f.body, talkingTo(c)));
		media.put(PTZ, (c, f) -> ptz(c, f.json()));
		mediaPort = listen(0, media);
		final int loginPort = listen(0, login);
		final int controlPort = listen(0, handlers((short) 60, (c, f) -> next(c, f, "loginHost", loginPort)));
		this.dispatchPort = listen(dispatchPort, handlers((short) 20, (c, f) -> next(c, f, "controlHost", controlPort)));
	}

	public int getDispatchPort() {
		return dispatchPort;
	}

	public synchronized void stop() {
		for (ServerSocket s : servers) {
			close(s);
		}
		for (Socket s : sockets) {
			close(s);
		}
	}

	private static Map<Short, Handler> handlers(short msgId, Handler h) {
		Map<Short, Handler> m = new HashMap<Short, Handler>();
		m.put(msgId, h);
		return m;
	}

	/** 20 and 60: the address of the next server; 1 ok, 2 no such account, 3 expired */
	private void next(Conn c, Frame f, String host, int port) throws IOException {
		JSONObject a = accounts.get(f.json().getString("account"));
		int state = a == null ? 2 : expired(a) ? 3 : 1;
		JSONObject r = new JSONObject();
		if (state == 1) {
			r.put("addr", data.getString(host));
			r.put("port", port);
			// dspType is always 0 here, whatever the account.
			r.put("dspType", 0);
			r.put("accountType", a.getIntValue("accountType"));
		}
		c.reply(f, state, r);
	}

	private static boolean expired(JSONObject a) {
		return LocalDate.parse(a.getString("expiry")).isBefore(LocalDate.now());
	}

	/** 700: 1 ok, 2 wrong password, 3 no such account, 4 expired */
	private synchronized void login(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject a = accounts.get(req.getString("account"));
		// Passwords are compared without regard to case.
		int state = a == null ? 3 : !a.getString("pwd").equalsIgnoreCase(req.getString("pwd")) ? 2 : expired(a) ? 4 : 1;
		JSONObject r = new JSONObject();
		if (state == 1) {
			c.account = a;
			JSONObject root = nodes.get(a.getString("root"));
			r.put("rootNodeInfo", nodeInfo(root));
			r.put("childrenInfo", children(root.getString("id")));
			r.put("accountRight", a.getString("right"));
			// heartBeatTime is fixed at 30 for every account.
			r.put("heartBeatTime", 30);
		}
		c.reply(f, state, r);
	}

	/** 701: the children of a node in the tree of the account logged in on this connection. */
	private synchronized void subNodes(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject n = nodes.get(req.getString("nodeID"));
		if (c.account == null || n == null || !under(n, c.account.getString("root"))) {
			c.reply(f, 2, new JSONObject());
			return;
		}
		JSONObject r = new JSONObject();
		r.put("nodeType", n.getIntValue("type"));
		r.put("subNodesList", children(n.getString("id")));
		c.reply(f, 1, r);
	}

	/** 5004: 1 added, 2 unknown user, 3 not in stock, 4 already activated */
	private synchronized void addDevice(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject a = accounts.get(req.getString("userId"));
		JSONObject stock = null;
		for (Object o : data.getJSONArray("stock")) {
			if (((JSONObject) o).getString("deviceID").equals(req.getString("deviceID"))) {
				stock = (JSONObject) o;
			}
		}
		int state = a == null ? 2 : stock == null ? 3 : stock.getBooleanValue("activated") ? 4 : 1;
		if (state == 1) {
			stock.put("activated", true);
			JSONObject dev = addNode(a.getString("root"), req.getString("deviceName"), 2);
			dev.put("online", stock.getIntValue("online"));
			dev.put("deviceID", stock.getString("deviceID"));
			dev.put("gpsInfo", stock.getJSONArray("gpsInfo"));
			for (int i = 1; i <= stock.getIntValue("channels"); i++) {
				addNode(dev.getString("id"), "通道" + i, 3).put("channelNo", i);
			}
		}
		c.reply(f, state, new JSONObject());
	}

	private JSONObject addNode(String parent, String name, int type) {
		JSONObject n = new JSONObject();
		n.put("id", "added-" + (++nodeSeq));
		n.put("parent", parent);
		n.put("name", name);
		n.put("type", type);
		data.getJSONArray("nodes").add(n);
		nodes.put(n.getString("id"), n);
		return n;
	}

	/** 5002: 1 changed, 2 no such user, 3 old password wrong */
	private synchronized void resetPwd(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject a = accounts.get(req.getString("account"));
		int state = a == null ? 2 : !a.getString("pwd").equalsIgnoreCase(req.getString("ypwd")) ? 3 : 1;
		if (state == 1) {
			a.put("pwd", req.getString("npwd"));
		}
		c.reply(f, state, new JSONObject());
	}

	/** 702: the media server and a session for a channel in the account's tree; 1 ok, 2 no such device, 3 no such channel, 4 device offline */
	private synchronized void videoApply(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject dev = device(req.getString("deviceID"));
		JSONObject ch = channel(dev, req.getIntValue("channelNo"));
		int state = c.account == null || dev == null || !under(dev, c.account.getString("root")) ? 2 : ch == null ? 3
				: dev.getIntValue("online") == 0 ? 4 : 1;
		JSONObject r = new JSONObject();
		if (state == 1) {
			// Session ids count the 702 and 803 sessions handed out so far, so they are unique
			// within one run and start again at S1 after a restart.
			String session = "S" + (sessions.size() + 1);
			sessions.put(c.account.getString("account") + " " + session, camera(dev, ch));
			r.put("connectType", dev.containsKey("connectType") ? dev.getString("connectType") : "0");
			r.put("ip", data.getString("mediaHost"));
			r.put("port", mediaPort);
			r.put("sessionID", session);
		}
		c.reply(f, state, r);
	}

	/**
	 * 803: the first recording of a channel in the account's tree that the range (start, end) meets,
	 * cut to the range; 1 and a session for the media server, 2 no recording there, 3 no such device
	 * or channel, or a time it cannot read.
	 */
	private synchronized void playBack(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject dev = device(req.getString("deviceID"));
		JSONObject ch = channel(dev, req.getIntValue("channelNo"));
		JSONObject r = new JSONObject();
		LocalDateTime[] range = null;
		int state = c.account == null || dev == null || ch == null || !under(dev, c.account.getString("root")) ? 3 : 2;
		try {
			LocalDateTime from = LocalDateTime.parse(req.getString("start"), TIME), to = LocalDateTime.parse(req.getString("end"), TIME);
			// Recordings are times of day, placed on the date of start, so a range that spans
			// several days still finds only that first day's recordings.
			JSONArray recordings = state == 3 || !ch.containsKey("recordings") ? new JSONArray() : ch.getJSONArray("recordings");
			for (int i = 0; i < recordings.size() && range == null; i++) {
				LocalDateTime s = from.with(LocalTime.parse(recordings.getJSONArray(i).getString(0)));
				LocalDateTime e = from.with(LocalTime.parse(recordings.getJSONArray(i).getString(1)));
				if (s.isBefore(to) && e.isAfter(from)) {
					range = new LocalDateTime[] { s.isAfter(from) ? s : from, e.isBefore(to) ? e : to };
				}
			}
		} catch (RuntimeException e) {
			state = 3;
		}
		if (range != null) {
			state = 1;
			String session = "S" + (sessions.size() + 1);
			sessions.put(c.account.getString("account") + " " + session, camera(dev, ch));
			ranges.put(c.account.getString("account") + " " + session, range);
			r.put("deviceID", dev.getString("deviceID"));
			r.put("channelNo", ch.getString("channelNo"));
			r.put("streamType", req.getString("streamType"));
			r.put("start", range[0].format(TIME));
			r.put("end", range[1].format(TIME));
			r.put("connectType", "0");
			r.put("viewIP", data.getString("mediaHost"));
			r.put("viewPort", String.valueOf(mediaPort));
			r.put("sessionID", session);
		}
		c.reply(f, state, r);
	}

	/** 1502 (relay: account and session) and 1508 (direct: device and channel): 1 and the stream starts, 2 no such session or device, 3 no such channel */
	private synchronized void watch(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		int state;
		Camera camera = null;
		if (f.msgId == 1502) {
			camera = sessions.get(req.getString("account") + " " + req.getString("sessionID"));
			c.range = ranges.get(req.getString("account") + " " + req.getString("sessionID"));
			state = camera == null ? 2 : 1;
		} else {
			JSONObject dev = device(req.getString("deviceID"));
			JSONObject ch = channel(dev, req.getIntValue("channelNo"));
			state = dev == null ? 2 : ch == null ? 3 : 1;
			camera = state == 1 ? camera(dev, ch) : null;
		}
		c.reply(f, state, new JSONObject());
		if (state == 1) {
			boolean first = c.camera == null;
			c.camera = camera;
			if (first) {
				daemon(media(c));
			}
		}
	}

	/** 1530: 1 granted, 2 no such device, 3 no such channel, 4 no audio device or busy, 107 unknown account */
	private synchronized void talkApply(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject dev = device(req.getString("deviceID"));
		JSONObject ch = channel(dev, req.getIntValue("channelNo"));
		Camera camera = ch == null ? null : camera(dev, ch);
		int state = !accounts.containsKey(req.getString("account")) ? 107 : dev == null ? 2 : ch == null ? 3
				: camera.voiceType == null || camera.busy || camera.talker != null && camera.talker != c ? 4 : 1;
		if (state == 1) {
			camera.talker = c;
		}
		c.reply(f, state, new JSONObject());
	}

	/** 1531: gives the talk channel back; 1 done, 2 no such device, 3 no such channel */
	private synchronized void talkStop(Conn c, Frame f) throws IOException {
		JSONObject req = f.json();
		JSONObject dev = device(req.getString("deviceID"));
		JSONObject ch = channel(dev, req.getIntValue("channelNo"));
		Camera camera = ch == null ? null : camera(dev, ch);
		if (camera != null && camera.talker == c) {
			camera.talker = null;
		}
		c.reply(f, dev == null ? 2 : ch == null ? 3 : 1, new JSONObject());
	}

	/** 1507 (no reply): a PTZ command for the camera this media connection streams; each is logged. */
	private void ptz(Conn c, JSONObject req) {
		System.out.println("stand-in platform: PTZ " + req + " -> "
				+ (c.camera == null ? "no camera watched" : c.camera.ptz(req.getIntValue("opCmd"), req.getJSONObject("opCmdParam"))));
	}

	/** The level (RMS) of the last talk block a channel's camera heard; 0 before any. */
	public synchronized long heard(String deviceID, int channelNo) {
		JSONObject dev = device(deviceID);
		return camera(dev, channel(dev, channelNo)).heard;
	}

	private MediaStream media(Conn c) {
		if (c.media == null) {
			c.media = new MediaStream(c, data.getJSONObject("video"));
		}
		return c.media;
	}

	/** The camera whose talk channel the connection holds, or null. */
	private synchronized Camera talkingTo(Conn c) {
		for (Camera camera : cameras.values()) {
			if (camera.talker == c) {
				return camera;
			}
		}
		return null;
	}

	/** A connection has closed: its talk channels are free again and its coders released. */
	private synchronized void closed(Conn c) {
		Camera camera = talkingTo(c);
		if (camera != null) {
			camera.talker = null;
		}
		if (c.media != null) {
			c.media.release();
		}
	}

	/** The camera of a channel node of a device node. */
	private synchronized Camera camera(JSONObject dev, JSONObject ch) {
		return cameras.computeIfAbsent(ch.getString("id"), id -> new Camera(dev.getString("deviceID"), ch));
	}

	private JSONObject device(String deviceID) {
		for (JSONObject n : nodes.values()) {
			if (deviceID != null && deviceID.equals(n.getString("deviceID"))) {
				return n;
			}
		}
		return null;
	}

	private JSONObject channel(JSONObject dev, int channelNo) {
		for (JSONObject n : nodes.values()) {
			if (dev != null && dev.getString("id").equals(n.getString("parent")) && n.getIntValue("channelNo") == channelNo) {
				return n;
			}
		}
		return null;
	}

	private boolean under(JSONObject n, String rootId) {
		for (; n != null; n = nodes.get(n.getString("parent"))) {
			if (n.getString("id").equals(rootId)) {
				return true;
			}
		}
		return false;
	}

	private JSONArray children(String parentId) {
		JSONArray list = new JSONArray();
		for (Object o : data.getJSONArray("nodes")) {
			if (parentId.equals(((JSONObject) o).getString("parent"))) {
				list.add(nodeInfo((JSONObject) o));
			}
		}
		return list;
	}

	/** NodeInfo as the client reads it; subs counts the node's children. */
	private JSONObject nodeInfo(JSONObject n) {
		JSONObject r = new JSONObject();
		for (String k : new String[] { "id", "name", "type", "online", "deviceID", "channelNo", "gpsInfo" }) {
			if (n.containsKey(k)) {
				r.put(k, n.get(k));
			}
		}
		r.put("subs", children(n.getString("id")).size());
		return r;
	}

	/** Listens on loopback; each connection reads frames and answers those its table knows, and 9999. */
	private synchronized int listen(int port, final Map<Short, Handler> table) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		servers.add(server);
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					final Socket s = server.accept();
					synchronized (PlatformServer.this) {
						sockets.add(s);
					}
					daemon(() -> serve(s, table));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return server.getLocalPort();
	}

	private void serve(Socket s, Map<Short, Handler> table) {
		Conn conn = null;
		try {
			conn = new Conn(s);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				ByteBuffer b = ByteBuffer.wrap(payload);
				Frame f = new Frame();
				f.msgId = b.getShort();
				f.type = b.get();
				f.bodyType = b.get();
				// Keep-alive, audio and PTZ frames carry no request id, so their head is 4 bytes
				// and every other head is 12.
				if (f.msgId != KEEP_ALIVE && f.msgId != AUDIO_DATA && f.msgId != PTZ) {
					f.requestId = b.getLong();
				}
				f.body = new byte[b.remaining()];
				b.get(f.body);
				Handler h = table.get(f.msgId);
				if (h != null) {
					h.handle(conn, f);
				} else if (f.msgId == KEEP_ALIVE) {
					// The keep-alive is echoed back with msgId 9999 (0x270F) and the request's
					// type bytes, with no request id and no body.
					conn.send(new byte[] { 0x27, 0x0F, f.type, f.bodyType });
				}
			}
		} catch (EOFException e) {
			// client closed
		} catch (IOException e) {
			// closed by stop() or by the client
		} finally {
			close(s);
			if (conn != null) {
				closed(conn);
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "platform-stub");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public static void main(String[] args) throws Exception {
		PlatformServer server = new PlatformServer(args.length > 0 ? args[0] : "stubs/platform-data.json");
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : 36000);
		System.out.println("stand-in platform: dispatch on 127.0.0.1:" + server.getDispatchPort() + " (stops after the given minutes)");
		Thread.sleep(60_000L * (args.length > 2 ? Integer.parseInt(args[2]) : 30));
		server.stop();
	}
}
