/*
 * Stand-in for Kaixin's servers (api.kaixin001.com: OAuth 2 implicit grant and the REST API),
 * endpoints of the PlatformServer: the authorize page answers with a token in the redirect's
 * fragment, a record (text, uploaded picture or picture URL) is stored and listed back, the token's
 * user is returned with the fields asked for. Errors carry "error_code" and "error".
 */
package standin.platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Kaixin implements PlatformServer.Endpoints {
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 86400;

	public void register(final PlatformServer server) {
		server.route("api.kaixin001.com", "/oauth2/authorize", server.implicitGrant(EXPIRES_IN, new PlatformServer.Fragment() {
			public String more(PlatformServer.Request req, PlatformServer.User user) {
				return "&refresh_token=refresh" + server.newId() + "&scope=" + req.query.get("scope").replace(' ', '+');
			}
		}));
		server.route("api.kaixin001.com", "/records/add.json", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req.param("access_token"));
				if (user == null) {
					error(req, 401, 40113, "invalid access_token");
				} else if (PlatformServer.empty(req.param("content"))) {
					error(req, 400, 40001, "content is empty");
				} else {
					PlatformServer.Item item = server.store("kaixin", user, req.param("content"),
							req.files.get("pic"), req.form);
					req.json(200, PlatformServer.map("rid", item.id));
				}
			}
		});
		server.route("api.kaixin001.com", "/records/me.json", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req.param("access_token"));
				if (user == null) {
					error(req, 401, 40113, "invalid access_token");
					return;
				}
				int num = req.param("num") == null ? 20 : Integer.parseInt(req.param("num"));
				List<Object> data = new ArrayList<Object>();
				List<PlatformServer.Item> items = server.items("kaixin");
				for (int i = items.size() - 1; i >= 0 && data.size() < num; i--) {
					PlatformServer.Item item = items.get(i);
					if (item.user == user) {
						data.add(record(item));
					}
				}
				req.json(200, PlatformServer.map("data", data, "total", data.size()));
			}
		});
		PlatformServer.Route users = new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req.param("access_token"));
				if (user == null) {
					error(req, 401, 40113, "invalid access_token");
				} else if (req.path.endsWith("/me.json")) {
					req.json(200, profile(user, req.param("fields")));
				} else {
					List<Object> list = new ArrayList<Object>();
					for (String uid : String.valueOf(req.param("uids")).split(",")) {
						if (server.user(uid) != null) {
							list.add(profile(server.user(uid), req.param("fields")));
						}
					}
					req.json(200, PlatformServer.map("users", list));
				}
			}
		};
		server.route("api.kaixin001.com", "/users/me.json", users);
		server.route("api.kaixin001.com", "/users/show.json", users);
	}

	private static Map<String, Object> record(PlatformServer.Item item) {
		List<Object> pics = new ArrayList<Object>();
		if (item.image != null) {
			pics.add(PlatformServer.map("src", "http://pic.kaixin001.com/records/" + item.id + ".jpg"));
		} else if (item.fields.get("picurl") != null) {
			pics.add(PlatformServer.map("src", item.fields.get("picurl")));
		}
		return PlatformServer.map("rid", item.id, "uid", item.user.id,
				"main", PlatformServer.map("content", item.text, "pics", pics));
	}

	/** The user's fields that were asked for (all when none are named). */
	private static Map<String, Object> profile(PlatformServer.User user, String fields) {
		Map<String, Object> all = PlatformServer.map("uid", user.id, "name", user.name);
		all.putAll(user.profile);
		if (fields != null) {
			all.keySet().retainAll(java.util.Arrays.asList(fields.split(",")));
		}
		return all;
	}

	private static void error(PlatformServer.Request req, int status, int code, String msg) throws IOException {
		req.json(status, PlatformServer.map("request", req.path, "error_code", code, "error", msg));
	}
}
