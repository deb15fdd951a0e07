/*
 * Stand-in for NetEase Weibo's servers (api.t.163.com: OAuth 2 implicit grant and the statuses/
 * account/users API), endpoints of the PlatformServer: the authorize page answers with a token in
 * the redirect's fragment, an uploaded picture gets a short "http://126.fm/..." address, a status is
 * stored (with the picture whose address its text names) and shown again, the token's user or
 * another (by screen_name) is returned as a profile. The token comes as "Authorization: OAuth2
 * <token>"; errors carry "error_code" and "error".
 */
package standin.platform;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class NetEaseWeibo implements PlatformServer.Endpoints {
	static final String HOST = "api.t.163.com";
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 86400;

	/** Uploaded pictures by their short address. */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	public void register(final PlatformServer server) {
		server.route(HOST, "/oauth2/authorize", server.implicitGrant(EXPIRES_IN, new PlatformServer.Fragment() {
			public String more(PlatformServer.Request req, PlatformServer.User user) {
				return "&refresh_token=refresh" + server.newId();
			}
		}));
		server.route(HOST, "/statuses/upload.json", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				byte[] pic = req.files.get("pic");
				if (server.userOf(req, "OAuth2") == null) {
					error(req, 401, 40101, "invalid access token");
				} else if (pic == null) {
					error(req, 400, 40001, "pic is empty");
				} else {
					String url = "http://126.fm/p" + server.newId();
					synchronized (pictures) {
						pictures.put(url, pic);
					}
					req.json(200, PlatformServer.map("upload_image_url", url));
				}
			}
		});
		server.route(HOST, "/statuses/update.json", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "OAuth2");
				String text = req.param("status");
				if (user == null) {
					error(req, 401, 40101, "invalid access token");
				} else if (PlatformServer.empty(text)) {
					error(req, 400, 40002, "status is empty");
				} else {
					byte[] pic;
					synchronized (pictures) {
						pic = pictures.get(text.split(" ")[0]);
					}
					req.json(200, status(server.store("netease", user, text, pic, req.form)));
				}
			}
		});
		server.route(HOST, "/statuses/show/", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				String id = req.path.substring("/statuses/show/".length(), req.path.length() - ".json".length());
				PlatformServer.Item item = server.item("netease", id);
				if (server.userOf(req, "OAuth2") == null) {
					error(req, 401, 40101, "invalid access token");
				} else if (item == null) {
					error(req, 404, 40401, "status not found");
				} else {
					req.json(200, status(item));
				}
			}
		});
		PlatformServer.Route users = new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "OAuth2");
				PlatformServer.User shown = req.path.startsWith("/account/") ? user
						: server.user(String.valueOf(req.param("screen_name")));
				if (user == null) {
					error(req, 401, 40101, "invalid access token");
				} else if (shown == null) {
					error(req, 404, 40402, "user not found");
				} else {
					req.json(200, profile(server, shown));
				}
			}
		};
		server.route(HOST, "/account/verify_credentials.json", users);
		server.route(HOST, "/users/show.json", users);
	}

	private static Map<String, Object> status(PlatformServer.Item item) {
		return PlatformServer.map("id", item.id, "text", item.text,
				"user", PlatformServer.map("id", item.user.id, "name", item.user.name));
	}

	/** The user's screen_name is the id the server knows it by. */
	private static Map<String, Object> profile(PlatformServer server, PlatformServer.User user) {
		int count = 0;
		for (PlatformServer.Item item : server.items("netease")) {
			count += item.user == user ? 1 : 0;
		}
		Map<String, Object> profile = PlatformServer.map("id", user.id, "screen_name", user.id,
				"name", user.name, "statuses_count", count);
		profile.putAll(user.profile);
		return profile;
	}

	private static void error(PlatformServer.Request req, int status, int code, String msg) throws IOException {
		req.json(status, PlatformServer.map("request", req.path, "error_code", code, "error", msg));
	}
}
