/*
 * Stand-in for Sohu Weibo's servers (api.t.sohu.com: OAuth 2 implicit grant and the statuses/users
 * API), endpoints of the PlatformServer: the authorize page answers with a token in the redirect's
 * fragment, a status (text, optional picture "pic") is stored and shown again, the token's user or
 * another is returned as a profile. The token comes as "Authorization: OAuth2 <token>"; errors carry
 * "code" and "error" (the plug-in checks "error").
 */
package standin.platform;

import java.io.IOException;
import java.util.Map;

final class SohuWeibo implements PlatformServer.Endpoints {
	static final String HOST = "api.t.sohu.com";
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 86400;

	public void register(final PlatformServer server) {
		server.route(HOST, "/oauth2/authorize", server.implicitGrant(EXPIRES_IN, new PlatformServer.Fragment() {
			public String more(PlatformServer.Request req, PlatformServer.User user) {
				return "&refresh_token=refresh" + server.newId();
			}
		}));
		PlatformServer.Route post = new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "OAuth2");
				byte[] pic = req.files.get("pic");
				if (user == null) {
					error(req, 401, "invalid access token");
				} else if (!"POST".equals(req.method) || PlatformServer.empty(req.param("status"))) {
					error(req, 400, "status is empty");
				} else if (req.path.endsWith("/upload.json") && pic == null) {
					error(req, 400, "pic is empty");
				} else {
					req.json(200, status(server.store("sohu", user, req.param("status"), pic, req.form)));
				}
			}
		};
		server.route(HOST, "/statuses/update.json", post);
		server.route(HOST, "/statuses/upload.json", post);
		server.route(HOST, "/statuses/show/", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.Item item = server.item("sohu", idOf(req.path));
				if (server.userOf(req, "OAuth2") == null) {
					error(req, 401, "invalid access token");
				} else if (item == null) {
					error(req, 404, "status not found");
				} else {
					req.json(200, status(item));
				}
			}
		});
		PlatformServer.Route users = new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "OAuth2");
				PlatformServer.User shown = req.path.equals("/users/show.json") ? user : server.user(idOf(req.path));
				if (user == null) {
					error(req, 401, "invalid access token");
				} else if (shown == null) {
					error(req, 404, "user not found");
				} else {
					req.json(200, profile(server, shown));
				}
			}
		};
		server.route(HOST, "/users/show.json", users);
		server.route(HOST, "/users/show/", users);
	}

	/** "/x/y/123.json" gives "123". */
	private static String idOf(String path) {
		return path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
	}

	private static Map<String, Object> status(PlatformServer.Item item) {
		Map<String, Object> status = PlatformServer.map("id", item.id, "text", item.text,
				"user", PlatformServer.map("id", item.user.id, "screen_name", item.user.name));
		if (item.image != null) {
			status.put("original_pic", "http://img.t.sohu.com/" + item.id + ".jpg");
		}
		return status;
	}

	private static Map<String, Object> profile(PlatformServer server, PlatformServer.User user) {
		int count = 0;
		for (PlatformServer.Item item : server.items("sohu")) {
			count += item.user == user ? 1 : 0;
		}
		Map<String, Object> profile = PlatformServer.map("id", user.id, "screen_name", user.name,
				"url", "http://t.sohu.com/u/" + user.id, "statuses_count", count);
		profile.putAll(user.profile);
		return profile;
	}

	private static void error(PlatformServer.Request req, int status, String msg) throws IOException {
		req.json(status, PlatformServer.map("code", status, "error", msg, "request", req.path));
	}
}
