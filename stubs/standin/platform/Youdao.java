/*
 * Stand-in for Youdao Note's servers (note.youdao.com and sandbox.note.youdao.com: OAuth 1.0a and
 * the open note API), endpoints of the PlatformServer: a signed request token, the authorize page
 * answering the callback with oauth_token and oauth_verifier, the verifier bought for an access
 * token and secret, then the token's user, image resources uploaded, notes created (multipart
 * title, author, source, notebook, content) and read back by path. Every request must carry the
 * HMAC-SHA1 signature of its OAuth 1.0a base string under the consumer secret and the token secret
 * issued here. Errors are Youdao's {"error","message"} (form-encoded on the OAuth calls).
 */
package standin.platform;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Youdao implements PlatformServer.Endpoints {
	/** The app registered with the platform: the keys of the app's sharesdk_devinfo.properties. */
	static final String CONSUMER_KEY = "placeholder-consumer-key";
	static final String CONSUMER_SECRET = "placeholder-consumer-secret";
	/** Lifetime of the access tokens issued, in seconds. */
	static final long EXPIRES_IN = 365L * 24 * 3600;
	private static final Pattern RESOURCE = Pattern.compile("/yws/open/resource/download/(\\d+)");
	/** Nonce, timestamp and token of each request signed so far. */
	private static final Set<String> USED_NONCES = Collections.synchronizedSet(new HashSet<String>());

	/** Request token -> {secret, callback, verifier, user id}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** Access token -> its secret. */
	private final Map<String, String> secrets = new HashMap<String, String>();

	public void register(final PlatformServer server) {
		for (final String host : new String[] { "note.youdao.com", "sandbox.note.youdao.com" }) {
			server.route(host, "/oauth/", new PlatformServer.Route() {
				public void handle(PlatformServer.Request req) throws IOException {
					oauth(server, req);
				}
			});
			server.route(host, "/yws/open/", new PlatformServer.Route() {
				public void handle(PlatformServer.Request req) throws IOException {
					api(server, req);
				}
			});
		}
	}

	private synchronized void oauth(PlatformServer server, PlatformServer.Request req) throws IOException {
		Map<String, String> oauth = authorization(req);
		if (req.path.equals("/oauth/authorize")) {
			String token = req.query.get("oauth_token");
			String[] pending = requestTokens.get(token);
			PlatformServer.User user = server.signedIn();
			if (pending == null) {
				req.reply(400, "text/plain", "error=1007&message=invalid+oauth_token".getBytes("UTF-8"));
			} else if (user == null) {
				req.redirect(pending[1] + "?error=1010&message=access_denied");
			} else {
				pending[2] = "v" + server.newId();
				pending[3] = user.id;
				req.redirect(pending[1] + "?oauth_token=" + token + "&oauth_verifier=" + pending[2]);
			}
		} else if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) {
			form(req, 401, "error", "1006", "message", "unknown consumer key");
		} else if (req.path.equals("/oauth/request_token")) {
			if (!signed(req, oauth, CONSUMER_SECRET, "")) {
				form(req, 401, "error", "1001", "message", "signature invalid");
				return;
			}
			String token = "rq" + server.newId();
			String secret = "rqs" + server.newId();
			requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), null, null });
			form(req, 200, "oauth_token", token, "oauth_token_secret", secret, "oauth_callback_confirmed", "true");
		} else if (req.path.equals("/oauth/access_token")) {
			String[] pending = requestTokens.get(oauth.get("oauth_token"));
			if (pending == null || pending[2] == null || !pending[2].equals(oauth.get("oauth_verifier"))) {
				form(req, 401, "error", "1007", "message", "oauth_token or oauth_verifier invalid");
			} else if (!signed(req, oauth, CONSUMER_SECRET, pending[0])) {
				form(req, 401, "error", "1001", "message", "signature invalid");
			} else {
				requestTokens.remove(oauth.get("oauth_token"));
				String token = server.issueToken(server.user(pending[3]), EXPIRES_IN);
				String secret = "s" + server.newId();
				secrets.put(token, secret);
				form(req, 200, "oauth_token", token, "oauth_token_secret", secret);
			}
		} else {
			req.reply(404, "text/plain", new byte[0]);
		}
	}

	private void api(PlatformServer server, PlatformServer.Request req) throws IOException {
		Map<String, String> oauth = authorization(req);
		String token = oauth.get("oauth_token");
		PlatformServer.User user = server.userOf(token);
		String secret;
		synchronized (this) {
			secret = secrets.get(token);
		}
		if (user == null || secret == null || !CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) {
			error(req, 401, "1007", "oauth_token invalid or expired");
		} else if (!signed(req, oauth, CONSUMER_SECRET, secret)) {
			error(req, 401, "1001", "signature invalid");
		} else if (req.path.equals("/yws/open/user/get.json")) {
			req.json(200, PlatformServer.map("id", user.id, "user", user.name, "register_time", user.registered,
					"default_notebook", "/" + user.id + "/default"));
		} else if (req.path.equals("/yws/open/resource/upload.json") && req.files.get("file") != null) {
			PlatformServer.Item resource = server.store("youdao.resource", user, null, req.files.get("file"), req.form);
			req.json(200, PlatformServer.map("url", "https://" + req.host + "/yws/open/resource/download/" + resource.id));
		} else if (req.path.equals("/yws/open/note/create.json") && req.form.get("content") != null) {
			// the note keeps the image its content shows, when that image was uploaded here
			Matcher shown = RESOURCE.matcher(req.form.get("content"));
			PlatformServer.Item image = shown.find() ? server.item("youdao.resource", shown.group(1)) : null;
			PlatformServer.Item note = server.store("youdao", user, req.form.get("content"),
					image == null ? null : image.image, req.form);
			req.json(200, PlatformServer.map("path", "/" + user.id + "/" + note.id));
		} else if (req.path.equals("/yws/open/note/get.json") && req.param("path") != null) {
			String path = req.param("path");
			PlatformServer.Item note = server.item("youdao", path.substring(path.lastIndexOf('/') + 1));
			if (note == null || note.user != user) {
				error(req, 404, "1013", "note not found: " + path);
			} else {
				Map<String, Object> shown = new LinkedHashMap<String, Object>(note.fields);
				shown.put("path", path);
				req.json(200, shown);
			}
		} else {
			error(req, 400, "1000", "bad request: " + req.method + " " + req.path);
		}
	}

	/** The parameters of an "Authorization: OAuth k="v", ..." header, decoded. */
	static Map<String, String> authorization(PlatformServer.Request req) throws IOException {
		Map<String, String> oauth = new LinkedHashMap<String, String>();
		String header = req.header("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return oauth;
	}

	/**
	 * Whether the request's oauth_signature is the Base64 HMAC-SHA1 of its OAuth 1.0a base string
	 * (method, https URL, sorted oauth, query and url-encoded form parameters) under the secrets,
	 * and its nonce was not sent before with the same timestamp and token (RFC 5849 3.2).
	 */
	static boolean signed(PlatformServer.Request req, Map<String, String> oauth, String consumerSecret,
			String tokenSecret) throws IOException {
		List<String> pairs = new ArrayList<String>();
		Map<String, String> form = new HashMap<String, String>();
		String type = req.header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			form = req.form;
		}
		// A realm parameter in the Authorization header is signed here like any other, while RFC
		// 5849 leaves realm out of the base string, so a client that sends realm gets "signature
		// invalid" from this stub.
		for (Map<String, String> params : new Map[] { oauth, req.query, form }) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (!"oauth_signature".equals(e.getKey())) {
					pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
				}
			}
		}
		Collections.sort(pairs);
		StringBuilder normalized = new StringBuilder();
		for (String pair : pairs) {
			normalized.append(normalized.length() > 0 ? "&" : "").append(pair);
		}
		// The base string always uses https, whatever scheme the request came by, while RFC 5849
		// takes the request's own scheme, so a client that signs an http address fails here.
		String base = req.method + "&" + encode("https://" + req.host + req.path) + "&" + encode(normalized.toString());
		String signature = oauth.get("oauth_signature");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
			String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
			return signature != null && expected.equals(signature) && USED_NONCES.add(oauth.get("oauth_nonce")
					+ "&" + oauth.get("oauth_timestamp") + "&" + oauth.get("oauth_token"));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0a signs. */
	static String encode(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** A form-encoded answer, as OAuth 1.0a token calls give. */
	static void form(PlatformServer.Request req, int status, String... keysAndValues) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			sb.append(i > 0 ? "&" : "").append(encode(keysAndValues[i])).append('=').append(encode(keysAndValues[i + 1]));
		}
		req.reply(status, "text/plain; charset=utf-8", sb.toString().getBytes("UTF-8"));
	}

	private static void error(PlatformServer.Request req, int status, String code, String message) throws IOException {
		req.json(status, PlatformServer.map("error", code, "message", message));
	}
}
