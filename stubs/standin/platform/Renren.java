/*
 * Stand-in for Renren's servers (graph.renren.com OAuth 2 implicit grant and session key,
 * api.renren.com v2 API), endpoints of the PlatformServer: the authorize page answers with a token
 * in the redirect's fragment (or error, error_description, error_uri), the session key call tells
 * the token's user and lifetime, an uploaded photo is kept and answered with its image addresses, a
 * feed (with the photo its imageUrl names) is stored and read again, the profile of a user is
 * returned. The API takes "Authorization: Bearer <token>"; user/get errors carry "error", the
 * other calls "error_code" and "error_msg" (the fields the plug-in checks for each).
 */
package standin.platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Renren implements PlatformServer.Endpoints {
	static final String API = "api.renren.com";
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 2592000;

	/** Uploaded photos by the address of their large image. */
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();

	public void register(final PlatformServer server) {
		server.route("graph.renren.com", "/oauth/v2/wap/authorize", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				String redirect = req.query.get("redirect_uri");
				PlatformServer.User user = server.signedIn();
				if (!"token".equals(req.query.get("response_type")) || PlatformServer.empty(req.query.get("client_id"))) {
					req.redirect(redirect + "#error=invalid_request&error_description=client_id+or+response_type"
							+ "&error_uri=" + redirect);
				} else if (user == null) {
					req.redirect(redirect + "#error=login_denied");
				} else {
					req.redirect(redirect + "#access_token=" + server.issueToken(user, EXPIRES_IN)
							+ "&expires_in=" + EXPIRES_IN + "&scope=" + req.query.get("scope"));
				}
			}
		});
		server.route("graph.renren.com", "/renren_api/session_key", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req.param("oauth_token"));
				if (user == null) {
					req.json(401, PlatformServer.map("error", "invalid_token",
							"error_description", "oauth_token is invalid"));
				} else {
					req.json(200, PlatformServer.map("oauth_token", req.param("oauth_token"),
							"user", PlatformServer.map("id", user.id),
							"renren_token", PlatformServer.map("expires_in", EXPIRES_IN,
									"session_key", "session" + server.newId(), "session_secret", "secret" + server.newId())));
				}
			}
		});
		server.route(API, "/v2/user/get", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User shown = server.user(String.valueOf(req.param("userId")));
				if (server.userOf(req, "Bearer") == null) {
					req.json(401, PlatformServer.map("error", PlatformServer.map(
							"code", "invalid_authorization.INVALID-TOKEN", "message", "invalid access token")));
				} else if (shown == null) {
					req.json(404, PlatformServer.map("error", PlatformServer.map(
							"code", "invalid_request.USER_NOT_FOUND", "message", "user not found")));
				} else {
					Map<String, Object> profile = PlatformServer.map("id", shown.id, "name", shown.name);
					profile.putAll(shown.profile);
					req.json(200, PlatformServer.map("response", profile));
				}
			}
		});
		server.route(API, "/v2/photo/upload", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				byte[] file = req.files.get("file");
				if (server.userOf(req, "Bearer") == null) {
					error(req, 401, 2002, "invalid access token");
				} else if (file == null) {
					error(req, 400, 300, "file is empty");
				} else {
					String id = server.newId();
					List<Object> images = new ArrayList<Object>();
					for (String size : new String[] { "TINY", "HEAD", "MAIN", "LARGE" }) {
						images.add(PlatformServer.map("size", size,
								"url", "http://fmn.rrimg.com/" + size.toLowerCase() + "_" + id + ".jpg"));
					}
					synchronized (photos) {
						photos.put("http://fmn.rrimg.com/large_" + id + ".jpg", file);
					}
					req.json(200, PlatformServer.map("response", PlatformServer.map("id", id, "images", images)));
				}
			}
		});
		server.route(API, "/v2/feed/put", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.User user = server.userOf(req, "Bearer");
				if (user == null) {
					error(req, 401, 2002, "invalid access token");
				} else if (PlatformServer.empty(req.param("description"))) {
					error(req, 400, 300, "description is empty");
				} else {
					byte[] image;
					synchronized (photos) {
						image = photos.get(req.param("imageUrl"));
					}
					PlatformServer.Item item = server.store("renren", user, req.param("description"), image, req.form);
					req.json(200, PlatformServer.map("post_id", item.id));
				}
			}
		});
		server.route(API, "/v2/feed/get", new PlatformServer.Route() {
			public void handle(PlatformServer.Request req) throws IOException {
				PlatformServer.Item item = server.item("renren", String.valueOf(req.param("feedId")));
				if (server.userOf(req, "Bearer") == null) {
					error(req, 401, 2002, "invalid access token");
				} else if (item == null) {
					error(req, 404, 20000, "feed not found");
				} else {
					Map<String, Object> feed = PlatformServer.map("id", item.id, "ownerId", item.user.id);
					feed.putAll(item.fields);
					req.json(200, PlatformServer.map("response", feed));
				}
			}
		});
	}

	private static void error(PlatformServer.Request req, int status, int code, String msg) throws IOException {
		req.json(status, PlatformServer.map("error_code", code, "error_msg", msg, "request", req.path));
	}
}
