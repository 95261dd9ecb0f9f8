/*
 * Stand-in for the app's own backend, not the real server: one process on 127.0.0.1 at a free port,
 * HTTP and the chat WebSocket on the same port. It keeps an in-memory store seeded from the data files
 * beside it (stubs/server/resources/standin/*.json); reads come from the store, writes change it.
 * Each answer has the JSON shape that the calling screen parses. Routes live in the *Routes classes.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

public class StandInServer extends NanoWSD {

	/** Answers one request: a JSONObject, a String, or a byte[] (a file). */
	public interface Route {
		Object handle(Call call) throws Exception;
	}

	/** Opens the chat socket for a session (set by the chat routes). */
	public interface SocketFactory {
		WebSocket open(IHTTPSession handshake, String session);
	}

	/** One request: its path, parameters and session. */
	public class Call {
		public final String path;
		public final Map<String, String> params;
		public final String session;
		String newSession;
		Map<String, String> uploads;

		Call(String path, Map<String, String> params, String session) {
			this.path = path;
			this.params = params;
			this.session = session;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The bytes of a file posted (multipart) under that field name, or null. */
		public byte[] upload(String name) throws IOException {
			String tmp = uploads.get(name);
			return tmp == null ? null : java.nio.file.Files.readAllBytes(new java.io.File(tmp).toPath());
		}

		/** The user id that this request's session logged in, or null. */
		public String sessionUser() {
			return session == null ? null : sessions.get(session);
		}

		/** Starts a session for the user; the answer sets its JSESSIONID cookie. */
		public String login(String userId) {
			newSession = UUID.randomUUID().toString().replace("-", "");
			sessions.put(newSession, userId);
			return newSession;
		}
	}

	private static StandInServer instance;

	public final Map<String, String> sessions = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	public SocketFactory sockets;
	private int nextId = 1000;

	private StandInServer() {
		super("127.0.0.1", 0);
	}

	/** Starts the stand-in once and points the app's settings (DConfig.IP, the device service, the card-payment page) at it. */
	public static synchronized StandInServer launch() {
		if (instance == null) {
			try {
				StandInServer server = new StandInServer();
				server.registerAll();
				server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
				instance = server;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("community.ip", "127.0.0.1:" + instance.getListeningPort() + "/admin");
		System.setProperty("community.device", "127.0.0.1:" + instance.getListeningPort());
		System.setProperty("community.epay", "127.0.0.1:" + instance.getListeningPort());
		return instance;
	}

	/** Back to the seeded data: a fresh store, no sessions. */
	public synchronized void reset() {
		routes.clear();
		tables.clear();
		sessions.clear();
		files.clear();
		sockets = null;
		registerAll();
	}

	private void registerAll() {
		for (String name : new String[] {"AccountRoutes", "HomeRoutes", "PropertyRoutes", "ShopRoutes",
				"ServiceRoutes", "NearRoutes", "GroupBuyRoutes", "ChatRoutes", "DeviceRoutes"}) {
			try {
				Class.forName("standin." + name).getMethod("register", StandInServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// that part of the stand-in is not written
			} catch (Exception e) {
				throw new IllegalStateException(name, e);
			}
		}
	}

	/** Registers a route under its path after /admin/, e.g. "mycellapp/owner/user/RegController/getCode.do". */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Adds the arrays of a data file beside this class (a JSON object of named arrays) to the store. */
	public void seed(String resource) throws JSONException {
		InputStream in = StandInServer.class.getResourceAsStream("/standin/" + resource);
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		JSONObject data = new JSONObject(text);
		for (java.util.Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			tables.put(key, data.getJSONArray(key));
		}
	}

	/** A table of the store, created empty when absent. */
	public synchronized JSONArray table(String name) {
		JSONArray table = tables.get(name);
		if (table == null) {
			table = new JSONArray();
			tables.put(name, table);
		}
		return table;
	}

	/** The rows of a table whose field equals the value (compared as text). */
	public synchronized List<JSONObject> find(String table, String field, Object value) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (String.valueOf(value).equals(row.optString(field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public JSONObject first(String table, String field, Object value) throws JSONException {
		List<JSONObject> rows = find(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized void remove(String table, JSONObject row) {
		JSONArray all = table(table);
		for (int i = 0; i < all.length(); i++) {
			if (all.opt(i) == row) {
				all.remove(i);
				return;
			}
		}
	}

	public synchronized int newId() {
		return nextId++;
	}

	/** Rows [page*rows .. ) of a list, the paging most screens ask for with page/rows parameters. */
	public static JSONArray page(List<JSONObject> list, int page, int rows) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, page) * rows; i < list.size() && out.length() < rows; i++) {
			out.put(list.get(i));
		}
		return out;
	}

	/** The answer most screens read: {"status":0,"message":...,"result":...}. */
	public static JSONObject ok(Object result) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("status", 0);
		json.put("message", "成功");
		if (result != null) {
			json.put("result", result);
		}
		return json;
	}

	public static JSONObject fail(String message) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("status", 1);
		json.put("message", message);
		return json;
	}

	@Override
	protected Response serveHttp(IHTTPSession request) {
		try {
			Map<String, String> body = new HashMap<String, String>();
			if (request.getMethod() == Method.POST || request.getMethod() == Method.PUT) {
				request.parseBody(body);
			}
			Map<String, String> params = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> e : request.getParameters().entrySet()) {
				String value = e.getValue().isEmpty() ? "" : e.getValue().get(0);
				if (value == null && body.containsKey(e.getKey())) { // a multipart text part with its own Content-Type
					value = new String(java.nio.file.Files.readAllBytes(new java.io.File(body.get(e.getKey())).toPath()), "UTF-8");
				}
				params.put(e.getKey(), value);
			}
			if (body.containsKey("postData")) {
				params.put("body", body.get("postData"));
			}
			String path = request.getUri().replaceAll("/+", "/").replaceFirst("^/(admin/)?", "");
			String session = request.getCookies().read("JSESSIONID");
			int semicolon = path.indexOf(";jsessionid=");
			if (semicolon >= 0) {
				session = path.substring(semicolon + 12);
				path = path.substring(0, semicolon);
			}
			Route route;
			synchronized (this) {
				route = routes.get(path);
			}
			byte[] file = files.get(path);
			if (route == null && file == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", fail("no such address: " + path).toString());
			}
			Call call = new Call(path, params, session);
			call.uploads = body;
			Object answer;
			synchronized (this) {
				answer = route != null ? route.handle(call) : file;
			}
			Response response = answer instanceof byte[]
					? newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
							new java.io.ByteArrayInputStream((byte[]) answer), ((byte[]) answer).length)
					: newFixedLengthResponse(Response.Status.OK, "application/json;charset=UTF-8", String.valueOf(answer));
			if (call.newSession != null) {
				response.addHeader("Set-Cookie", "JSESSIONID=" + call.newSession + "; Path=/");
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
	}

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		String uri = handshake.getUri();
		int at = uri.indexOf(";jsessionid=");
		String session = at < 0 ? null : uri.substring(at + 12);
		return sockets.open(handshake, session);
	}
}
