// Stand-in for the share SDK's OAuth 1.0 signer (outside code, not served): HMAC-SHA1 request
// signing and the Authorization header.
package cn.sharesdk.framework.buffer;

import android.util.Base64;

import cn.sharesdk.framework.network.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigner {
	private final PercentEscaper escaper = new PercentEscaper("-._~");
	private String consumerKey;
	private String consumerSecret;
	private String callback;
	private String token;
	private String tokenSecret;

	public void setConsumer(String key, String secret, String callback) {
		consumerKey = key;
		consumerSecret = secret;
		this.callback = callback;
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getCallback() {
		return callback;
	}

	/** The oauth_* parameters, signature included, for a POST of params to url. */
	public ArrayList<NameValuePair> signRequest(String url, ArrayList<NameValuePair> params)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		long now = System.currentTimeMillis();
		ArrayList<NameValuePair> oauth = new ArrayList<NameValuePair>();
		oauth.add(new NameValuePair("oauth_consumer_key", consumerKey));
		oauth.add(new NameValuePair("oauth_nonce", Long.toHexString(now) + Long.toHexString(System.nanoTime())));
		oauth.add(new NameValuePair("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new NameValuePair("oauth_timestamp", String.valueOf(now / 1000)));
		oauth.add(new NameValuePair("oauth_version", "1.0"));
		if (token != null) {
			oauth.add(new NameValuePair("oauth_token", token));
		}
		ArrayList<String> pairs = new ArrayList<String>();
		for (NameValuePair p : oauth) {
			pairs.add(escaper.escape(p.name) + "=" + escaper.escape(String.valueOf(p.value)));
		}
		if (params != null) {
			for (NameValuePair p : params) {
				pairs.add(escaper.escape(p.name) + "=" + escaper.escape(String.valueOf(p.value)));
			}
		}
		Collections.sort(pairs, new Comparator<String>() {
			public int compare(String a, String b) {
				return a.compareTo(b);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String pair : pairs) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(pair);
		}
		String base = "POST&" + escaper.escape(url) + "&" + escaper.escape(normalized.toString());
		String key = escaper.escape(consumerSecret == null ? "" : consumerSecret) + "&"
				+ escaper.escape(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		oauth.add(new NameValuePair("oauth_signature", signature));
		return oauth;
	}

	/** The header list carrying the oauth parameters. */
	public ArrayList<NameValuePair> toAuthHeader(ArrayList<NameValuePair> oauthParams) {
		StringBuilder sb = new StringBuilder("OAuth ");
		for (int i = 0; i < oauthParams.size(); i++) {
			NameValuePair p = oauthParams.get(i);
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(escaper.escape(p.name)).append("=\"").append(escaper.escape(String.valueOf(p.value))).append('"');
		}
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new NameValuePair("Authorization", sb.toString()));
		return headers;
	}
}
