/*
 * Stand-in for Douban's servers (www.douban.com OAuth 2 and api.douban.com), endpoints of the
 * PlatformServer: the authorize page answers with a code, the code buys a Bearer token, a status
 * (text, optional image) is stored and shown again, the token's user is returned as a profile.
 * Errors are Douban's {"msg","code","request"} (the plug-in checks "code").
 */
package standin.platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Douban implements PlatformServer.Endpoints {
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 604800;

	public void register(final PlatformServer server) {
		server.route("www.douban.com", "/service/auth2/auth", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				String redirect = req.query.get("redirect_uri");
				PlatformServer.User user = server.signedIn();
				if (!"code".equals(req.query.get("response_type")) || PlatformServer.empty(req.query.get("client_id"))) {
					req.redirect(redirect + "?error=invalid_request");
				} else if (user == null) {
					// When nobody is signed in, Douban shows its sign-in page. This stub answers
					// access_denied at once instead.
					req.redirect(redirect + "?error=access_denied");
				} else {
					req.redirect(redirect + "?code=" + server.issueCode(user));
				}
			}
		});
		server.route("www.douban.com", "/service/auth2/token", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				// Douban also checks the client id, the redirect address and the secret against
				// the registered app. This stub accepts any non-empty secret and checks only the
				// grant type and the code.
				PlatformServer.User user = "authorization_code".equals(req.param("grant_type"))
						&& !PlatformServer.empty(req.param("client_secret")) ? server.takeCode(req.param("code")) : null;
				if (user == null) {
					error(req, 400, 102, "invalid_authorization_code");
				} else {
					req.json(200, PlatformServer.map("access_token", server.issueToken(user, EXPIRES_IN),
							"douban_user_id", user.id, "expires_in", EXPIRES_IN,
							"refresh_token", "refresh" + server.newId()));
				}
			}
		});
		server.route("api.douban.com", "/shuo/v2/statuses/", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "Bearer");
				if (user == null) {
					error(req, 401, 103, "invalid_access_token");
				} else if ("POST".equals(req.method) && "/shuo/v2/statuses/".equals(req.path)) {
					String text = req.param("text");
					if (PlatformServer.empty(text)) {
						error(req, 400, 1000, "need_permission_or_text");
						return;
					}
					req.json(200, status(server.store("douban", user, text, req.files.get("image"), req.form)));
				} else {
					PlatformServer.Item item = server.item("douban", req.path.substring(req.path.lastIndexOf('/') + 1));
					if (item == null) {
						error(req, 404, 1001, "uri_not_found");
					} else {
						req.json(200, status(item));
					}
				}
			}
		});
		server.route("api.douban.com", "/v2/user/", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "Bearer");
				String id = req.path.substring("/v2/user/".length());
				PlatformServer.User shown = "~me".equals(id) ? user : server.user(id);
				if (user == null) {
					error(req, 401, 103, "invalid_access_token");
				} else if (shown == null) {
					error(req, 404, 1001, "user_not_found");
				} else {
					Map<String, Object> profile = PlatformServer.map("id", shown.id, "uid", shown.id,
							"name", shown.name, "alt", "http://www.douban.com/people/" + shown.id + "/",
							"avatar", "http://img3.douban.com/icon/u" + shown.id + ".jpg",
							"large_avatar", "http://img3.douban.com/icon/ul" + shown.id + ".jpg");
					profile.putAll(shown.profile);
					req.json(200, profile);
				}
			}
		});
	}

	private static Map<String, Object> status(PlatformServer.Item item) {
		List<Object> attachments = new ArrayList<Object>();
		if (item.image != null) {
			List<Object> media = new ArrayList<Object>();
			media.add(PlatformServer.map("type", "image", "src",
					"http://img3.douban.com/view/status/raw/" + item.id + ".jpg"));
			attachments.add(PlatformServer.map("media", media));
		}
		return PlatformServer.map("id", item.id, "text", item.text, "attachments", attachments,
				"user", PlatformServer.map("id", item.user.id, "screen_name", item.user.name));
	}

	private static void error(PlatformServer.Request req, int status, int code, String msg) throws IOException {
		req.json(status, PlatformServer.map("msg", msg, "code", code, "request", req.method + " " + req.path));
	}
}
