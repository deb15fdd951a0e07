/*
 * Stand-in for the share platforms' servers (OAuth and APIs of Douban, Kaixin, Sohu and the others;
 * none is reachable here). One HTTP server on the loopback address at a free port; the share
 * framework stand-in sends "https://host/path" to "BASE/host/path" when -Dsharesdk.http.base=BASE
 * (see base()). This core routes by host and path, keeps the signed-in user of the authorize pages,
 * the codes and tokens it issues (token -> user, with expiry), the items posted to it (with ids),
 * and reads query, form and multipart bodies. Each platform's endpoints are a class beside it
 * (listed in platforms()).
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlatformServer implements HttpHandler {
	/** The system property the share framework stand-in reads. */
	public static final String BASE_PROPERTY = "sharesdk.http.base";

	/** One platform's endpoints: registers its routes with the core. */
	public interface Endpoints {
		void register(PlatformServer server);
	}

	/** Answers one request. */
	public interface Route {
		void handle(Request request) throws IOException;
	}

	private static Endpoints[] platforms() {
		return new Endpoints[] {
				new Douban(),
				new Kaixin(),
				new Sohu2(),
				new SohuWeibo(),
				new NetEaseWeibo(),
				new Renren(),
				new Youdao(),
				new Evernote(),
		};
	}

	/** What a platform adds to the fragment of an implicit grant, after the token and its lifetime. */
	public interface Fragment {
		String more(Request req, User user);
	}

	/** A user of the platforms: id, name and the profile fields a platform answers with. */
	public static final class User {
		public final String id;
		public final String name;
		/** When the user first signed in here, in ms. */
		public final long registered = System.currentTimeMillis();
		public final Map<String, Object> profile = new LinkedHashMap<String, Object>();

		User(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** An item posted to a platform (status, record, bookmark, photo, note). */
	public static final class Item {
		public final String id;
		public final String platform;
		public final User user;
		public final String text;
		/** The uploaded image, or null. */
		public final byte[] image;
		/** Every text field sent with it. */
		public final Map<String, String> fields;

		Item(String id, String platform, User user, String text, byte[] image, Map<String, String> fields) {
			this.id = id;
			this.platform = platform;
			this.user = user;
			this.text = text;
			this.image = image;
			this.fields = fields;
		}
	}

	/** One request as received, with its query, form/multipart fields and file parts read. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		/** Fields of a url-encoded or multipart body. */
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		/** File parts of a multipart body, by field name. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final byte[] body;
		private final HttpExchange exchange;

		Request(HttpExchange exchange, String host, String path) throws IOException {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.host = host;
			this.path = path;
			this.query = parseForm(exchange.getRequestURI().getRawQuery());
			this.body = readAll(exchange.getRequestBody());
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				form.putAll(parseForm(new String(body, "UTF-8")));
			} else if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(type.substring(type.indexOf("boundary=") + 9));
			}
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** A form field, else a query parameter. */
		public String param(String name) {
			String value = form.get(name);
			return value != null ? value : query.get(name);
		}

		public void reply(int status, String contentType, byte[] data) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}

		/** A JSON answer built from maps, lists, strings, numbers and booleans. */
		public void json(int status, Object value) throws IOException {
			reply(status, "application/json; charset=utf-8", toJson(value).getBytes("UTF-8"));
		}

		public void redirect(String location) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(302, -1);
		}

		private void parseMultipart(String boundary) throws IOException {
			byte[] delimiter = ("--" + boundary).getBytes("UTF-8");
			int start = indexOf(body, delimiter, 0);
			while (start >= 0) {
				int partStart = start + delimiter.length + 2;
				int next = indexOf(body, delimiter, partStart);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), partStart);
				String head = new String(body, partStart, headEnd - partStart, "UTF-8");
				int dataEnd = next - 2;
				byte[] data = new byte[dataEnd - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				String name = attribute(head, "name");
				if (attribute(head, "filename") != null) {
					files.put(name, data);
				} else {
					form.put(name, new String(data, "UTF-8"));
				}
				start = next;
			}
		}

		private static String attribute(String head, String name) {
			int at = head.indexOf("; " + name + "=\"");
			if (at < 0) {
				return null;
			}
			int from = at + name.length() + 4;
			return head.substring(from, head.indexOf('"', from));
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			for (int i = from; i <= data.length - part.length; i++) {
				int j = 0;
				while (j < part.length && data[i + j] == part[j]) {
					j++;
				}
				if (j == part.length) {
					return i;
				}
			}
			return -1;
		}
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> codes = new HashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, Long> tokenExpiry = new HashMap<String, Long>();
	private final List<Item> items = new ArrayList<Item>();
	/** Every request received, in order. */
	public final List<Request> requests = java.util.Collections.synchronizedList(new ArrayList<Request>());
	private User signedIn;
	private int counter = 1000;

	/** Starts on a free loopback port with every platform's routes, and points the framework at it. */
	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		for (Endpoints platform : platforms()) {
			platform.register(this);
		}
		server.start();
		System.setProperty(BASE_PROPERTY, base());
	}

	/** "http://<loopback address>:PORT". */
	private String base() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty(BASE_PROPERTY);
		server.stop(0);
	}

	/** Routes requests to host+path; a path ending in '/' also takes every path below it. */
	public void route(String host, String path, Route route) {
		routes.put(host + path, route);
	}

	/**
	 * An OAuth 2 implicit-grant authorize page: the signed-in user's new token, its lifetime and
	 * what the platform adds go in the redirect's fragment; a request without response_type=token
	 * and a client_id, or with nobody signed in, gets the error there instead.
	 */
	public Route implicitGrant(final long expiresIn, final Fragment extra) {
		// Unlike an OAuth 2 authorization endpoint, which signs in the resource owner and asks
		// them to approve, this page never shows anything: it redirects at once on behalf of
		// whoever signIn last named. Its success fragment also leaves out token_type, which the
		// implicit grant requires, and it does not return the request's state parameter, which the
		// grant must echo whenever the client sends one.
		return new Route() {
			public void handle(Request req) throws IOException {
				String redirect = req.query.get("redirect_uri");
				User user = signedIn();
				if (!"token".equals(req.query.get("response_type")) || empty(req.query.get("client_id"))) {
					req.redirect(redirect + "#error=invalid_request");
				} else if (user == null) {
					req.redirect(redirect + "#error=access_denied");
				} else {
					req.redirect(redirect + "#access_token=" + issueToken(user, expiresIn)
							+ "&expires_in=" + expiresIn + extra.more(req, user));
				}
			}
		};
	}

	/** The user who approves the authorize pages from now on (created on first sign-in). */
	public synchronized User signIn(String id, String name) {
		User user = users.get(id);
		if (user == null) {
			user = new User(id, name);
			users.put(id, user);
		}
		signedIn = user;
		return user;
	}

	/** Nobody approves the authorize pages now: they answer that access is denied. */
	public synchronized void signOut() {
		signedIn = null;
	}

	public synchronized User signedIn() {
		return signedIn;
	}

	public synchronized User user(String id) {
		return users.get(id);
	}

	/** A new id, unique on this server. */
	public synchronized String newId() {
		return String.valueOf(++counter);
	}

	/** A one-time code for the user, to be exchanged for a token. */
	public synchronized String issueCode(User user) {
		String code = "code" + newId();
		codes.put(code, user);
		return code;
	}

	/** The user of a code not used before, or null; the code is used up. */
	public synchronized User takeCode(String code) {
		return code == null ? null : codes.remove(code);
	}

	/** A token of the user that lives expiresIn seconds. */
	public synchronized String issueToken(User user, long expiresIn) {
		String token = "token" + newId() + "u" + user.id;
		tokens.put(token, user);
		tokenExpiry.put(token, System.currentTimeMillis() + expiresIn * 1000);
		return token;
	}

	/** The user of a token issued here and not expired or revoked, else null. */
	public synchronized User userOf(String token) {
		Long expiry = token == null ? null : tokenExpiry.get(token);
		if (expiry == null || expiry < System.currentTimeMillis()) {
			return null;
		}
		return tokens.get(token);
	}

	/** The user of the token an "Authorization: <scheme> <token>" header carries, else null. */
	public User userOf(Request req, String scheme) {
		String auth = req.header("Authorization");
		return auth != null && auth.startsWith(scheme + " ") ? userOf(auth.substring(scheme.length() + 1)) : null;
	}

	public synchronized void revoke(String token) {
		tokens.remove(token);
		tokenExpiry.remove(token);
	}

	/** Stores a posted item under a new id. */
	public synchronized Item store(String platform, User user, String text, byte[] image,
			Map<String, String> fields) {
		Item item = new Item(newId(), platform, user, text, image, new LinkedHashMap<String, String>(fields));
		items.add(item);
		return item;
	}

	public synchronized List<Item> items(String platform) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items) {
			if (item.platform.equals(platform)) {
				list.add(item);
			}
		}
		return list;
	}

	public synchronized Item item(String platform, String id) {
		for (Item item : items) {
			if (item.platform.equals(platform) && item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String full = exchange.getRequestURI().getPath();
			int slash = full.indexOf('/', 1);
			String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
			String path = slash < 0 ? "/" : full.substring(slash);
			Route route = find(host + path);
			if (route == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				Request request = new Request(exchange, host, path);
				requests.add(request);
				route.handle(request);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private Route find(String key) {
		Route route = routes.get(key);
		String best = null;
		if (route == null) {
			for (String prefix : routes.keySet()) {
				if (prefix.endsWith("/") && key.startsWith(prefix)
						&& (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			route = best == null ? null : routes.get(best);
		}
		return route;
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** "k=v&k2=v2", decoded; empty for null. */
	public static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				form.put(URLDecoder.decode(name, "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** JSON text of maps, collections, strings, numbers, booleans and null. */
	public static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			for (Object o : (Collection<?>) value) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(toJson(o));
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}

	/** A map from alternating keys and values, in order. */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return map;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}
}
