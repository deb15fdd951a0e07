/*
 * Stand-in for Sohu Suishenkan's servers (api.sohu.com: OAuth 2 implicit grant and the bookmark
 * REST API), endpoints of the PlatformServer: the authorize page answers with a token and open_id in
 * the redirect's fragment, a bookmark (url, title) is stored and listed back, the token's user is
 * returned as basic info. Answers carry "status": 30000 read, 60000 added, 10000s refused.
 */
package standin.platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Sohu2 implements PlatformServer.Endpoints {
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 3600;

	public void register(final PlatformServer server) {
		server.route("api.sohu.com", "/oauth2/authorize", server.implicitGrant(EXPIRES_IN, new PlatformServer.Fragment() {
			public String more(PlatformServer.Request req, PlatformServer.User user) {
				return "&open_id=" + user.id;
			}
		}));
		server.route("api.sohu.com", "/rest/k/prv/1/bookmark/", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req.param("access_token"));
				if (user == null) {
					req.json(401, PlatformServer.map("status", 10001, "msg", "invalid access_token"));
				} else if (req.path.endsWith("/add") && "POST".equals(req.method)) {
					if (PlatformServer.empty(req.param("url"))) {
						req.json(400, PlatformServer.map("status", 10002, "msg", "url is empty"));
						return;
					}
					PlatformServer.Item item = server.store("sohu2", user, req.param("title"), null, req.form);
					req.json(200, PlatformServer.map("status", 60000, "id", item.id, "data", bookmark(item)));
				} else if (req.path.endsWith("/list")) {
					List<Object> list = new ArrayList<Object>();
					for (PlatformServer.Item item : server.items("sohu2")) {
						if (item.user == user) {
							list.add(bookmark(item));
						}
					}
					req.json(200, PlatformServer.map("status", 30000, "data", list));
				} else {
					req.json(404, PlatformServer.map("status", 10004, "msg", "no such api " + req.path));
				}
			}
		});
		server.route("api.sohu.com", "/rest/i/prv/1/user/get-basic-info", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req.param("access_token"));
				if (user == null) {
					req.json(401, PlatformServer.map("status", 10001, "msg", "invalid access_token"));
				} else {
					Map<String, Object> data = PlatformServer.map("open_id", user.id, "nick", user.name,
							"icon", "http://i.sohu.com/icon/" + user.id + ".jpg",
							"home_url", "http://i.sohu.com/p/" + user.id + "/");
					data.putAll(user.profile);
					req.json(200, PlatformServer.map("status", 30000, "data", data));
				}
			}
		});
	}

	private static Map<String, Object> bookmark(PlatformServer.Item item) {
		return PlatformServer.map("id", item.id, "url", item.fields.get("url"), "title", item.text);
	}
}
