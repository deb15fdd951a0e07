/*
 * OAuth 1.0 HMAC-SHA1 client for the note service, kept as one shared instance so token state
 * survives between calls. Each request follows the same path: buildBaseParams makes the oauth_*
 * fields, encodeSortedParams and joinParams turn them into the signature base string, hmacSign
 * signs it with consumerSecret and tokenSecret, and buildAuthHeader packs the fields into an
 * Authorization header. getAuthorizeUrl must run before fetchAccessToken, because it stores the
 * request-token pair that the access-token request is signed with. POST calls send their fields as
 * a multipart body that is left out of the signature.
 */
package cn.sharesdk.youdaonote;

import android.text.TextUtils;
import android.util.Base64;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.buffer.PercentEscaper;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.CharArrayBuffer;

public final class YoudaoApiClient extends OAuthBase {
	/**
	 * Only one instance exists per process; the token, keys and host set on it are shared by every
	 * caller.
	 */
	private static YoudaoApiClient instance;

	/** 用于多次请求生命周期内，复用同一个实例对象 */
	private YoudaoApiClient(Platform platform) {
		super(platform);
	}

	/**
	 * Only the first call uses the platform argument; later calls return the existing instance and
	 * ignore it.
	 */
	public static YoudaoApiClient getInstance(Platform platform) {
		if (instance == null) {
			instance = new YoudaoApiClient(platform);
		}

		return instance;
	}

	/**
	 * accessToken and tokenSecret hold the request-token pair during authorization and the
	 * access-token pair after it; setAccessToken writes both.
	 */
	private String tokenSecret;
	private String accessToken;
	private String baseUrl;

	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	/**
	 * Characters other than the ones passed here are escaped, following the unreserved set listed
	 * above percentEncode.
	 */
	private PercentEscaper encoder = new PercentEscaper("-._~");
	private HttpHelper requestHelper = HttpHelper.getInstance();

	/**
	 * Returns "" for a null stream; otherwise the stream is decoded as UTF-8 in 1024-char chunks,
	 * and the reader is closed even if reading fails.
	 */
	private static String readStream(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}

		Reader reader = new InputStreamReader(in, "UTF-8");
		CharArrayBuffer buffer = new CharArrayBuffer(4096);
		try {
			char[] tmp = new char[1024];
			int l;
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} finally {
			reader.close();
		}

		return buffer.toString();
	}

	/** 把 parameters 转换成 key=value 形式的字符串，并进行 URL-encoded */
	private String joinParams(ArrayList<NameValuePair> params) {
		// Pairs are joined in list order as name=value with '&', and then the whole string,
		// separators included, goes through percentEncode. The values were already escaped by
		// encodeSortedParams, so they are escaped twice in the signature base string. A null or
		// empty list gives "".
		if (params != null && params.size() > 0) {
			StringBuilder retValue = new StringBuilder();
			for (int i = 0, size = params.size(); i < size; ++i) {
				if (i > 0) {
					retValue.append('&');
				}

				NameValuePair pair = params.get(i);
				retValue.append(pair.name).append('=').append((String) pair.value);
			}

			return percentEncode(retValue.toString());
		}

		return "";
	}

	/**
	 * The key is consumerSecret + "&" + tokenSecret. For example, consumerSecret "cs" with no
	 * token gives the key "cs&". A null tokenSecret is replaced by "" in the field itself, so the
	 * change stays for later calls.
	 */
	private String hmacSign(String data) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		if (tokenSecret == null) {
			tokenSecret = "";
		}
		String key = consumerSecret + "&" + tokenSecret;
		SecretKey secretKey = new SecretKeySpec(key.getBytes("utf-8"), "HMAC-SHA1");
		Mac mac = Mac.getInstance("HMAC-SHA1");
		mac.init(secretKey);
		byte[] cArray = mac.doFinal(data.getBytes("utf-8"));
		// The 20-byte HMAC digest is Base64-encoded with NO_WRAP, so no line break ends up inside
		// the header value.
		return new String(Base64.encode(cArray, Base64.NO_WRAP));
	}

	/**
	 * RFC 3986 对所有的字符都进行了重新定义
	 * 
	 * <pre>
	 * unreserved = ALPHA / DIGIT / "-" / "." / "_" / "~"
	 * reserved   = gen-delims / sub-delims
	 * gen-delims = ":" / "/" / "?" / "#" / "[" / "]" / "@"
	 * sub-delims = "!" / "$" / "&" / "'" / "(" / ")" / "*" / "+" / "," / ";" / "="
	 * </pre>
	 */
	private String percentEncode(String content) {
		// A null value becomes "", so a missing parameter is signed and sent as empty.
		return (content == null) ? "" : encoder.escape(content);
	}

	/** 构造基本请求参数 */
	private ArrayList<NameValuePair> buildBaseParams() {
		// oauth_token is added only when a non-empty accessToken is held. This lets the
		// request-token call go out with no token.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// oauth token
		if (accessToken != null && accessToken.length() > 0) {
			params.add(new NameValuePair("oauth_token", accessToken));
		}

		// oauth consumer key
		params.add(new NameValuePair("oauth_consumer_key", consumerKey));

		// oauth signature method
		params.add(new NameValuePair("oauth_signature_method", "HMAC-SHA1"));

		// oauth timestamp
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		// The OAuth timestamp is in whole seconds: milliseconds divided by 1000.
		params.add(new NameValuePair("oauth_timestamp", timestamp));

		// oauth nonce
		params.add(new NameValuePair("oauth_nonce", UUID.randomUUID().toString()));

		// oauth version
		params.add(new NameValuePair("oauth_version", "1.0"));

		return params;
	}

	/** 对参数进行排序，并转换成网络请求参数形式 */
	private ArrayList<NameValuePair> encodeSortedParams(ArrayList<NameValuePair> params) {
		// encode
		HashMap<String, String> encoded = new HashMap<String, String>();
		// Names and values are escaped before they are stored. If two pairs escape to the same
		// name, the later one overwrites the earlier in the map.
		if (params != null) {
			for (NameValuePair param : params) {
				encoded.put(percentEncode(param.name), percentEncode((String) param.value));
			}
		}

		// sort
		String[] names = new String[encoded.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> iter = encoded.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			names[i] = entry.getKey();
			i++;
		}
		// Names are sorted by plain String order of their escaped form. For example, oauth_version
		// sorts after oauth_nonce, so the base string does not depend on the order the pairs were
		// added.
		Arrays.sort(names);

		// value
		ArrayList<NameValuePair> net = new ArrayList<NameValuePair>();
		for (String name : names) {
			net.add(new NameValuePair(name, encoded.get(name)));
		}

		return net;
	}

	/**
	 * Builds a single Authorization header, for example: OAuth oauth_consumer_key="k",
	 * oauth_signature_method="HMAC-SHA1", ... Pairs keep their list order, so oauth_signature
	 * comes last. Only the values are escaped here.
	 */
	private ArrayList<NameValuePair> buildAuthHeader(ArrayList<NameValuePair> signedParams) {
		// Authorization: OAuth oauth_consumer_key="...", ...
		StringBuilder retValue = new StringBuilder();
		retValue.append("OAuth ");
		for (int i = 0, size = signedParams.size(); i < size; ++i) {
			if (i > 0) {
				retValue.append(',');
				retValue.append(" ");
			}

			NameValuePair pair = signedParams.get(i);
			String value = percentEncode((String) pair.value);
			retValue.append(pair.name).append("=").append("\"").append(value).append("\"");
		}

		ArrayList<NameValuePair> signedParam = new ArrayList<NameValuePair>();
		signedParam.add(new NameValuePair("Authorization", retValue.toString()));
		return signedParam;
	}

	/**
	 * Appends "; boundary=B" to any Content-Type entry and copies the other headers unchanged. A
	 * non-null list with no Content-Type gets none added. A null list yields a single
	 * multipart/form-data Content-Type.
	 */
	private static ArrayList<NameValuePair> withMultipartBoundary(ArrayList<NameValuePair> headers, String bounday) {
		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
		if (headers != null) {
			for (NameValuePair entry : headers) {
				if ("Content-Type".equals(entry.name)) {
					NameValuePair type = new NameValuePair("Content-Type", (String) entry.value + "; boundary=" + bounday);
					result.add(type);
				} else {
					result.add(entry);
				}
			}
		} else {
			NameValuePair type = new NameValuePair("Content-Type", "multipart/form-data; boundary=" + bounday);
			result.add(type);
		}

		return result;
	}

	/**
	 * Each field is written as "--B\r\nContent-Disposition: form-data;
	 * name=\"n\"\r\n\r\nvalue\r\n". Values are written raw, without escaping.
	 */
	private static cn.sharesdk.framework.network.ByteArrayPart buildMultipartBody(ArrayList<NameValuePair> params, String boundary) {
		cn.sharesdk.framework.network.ByteArrayPart baos = new cn.sharesdk.framework.network.ByteArrayPart();
		if (params != null) {
			for (NameValuePair param : params) {
				baos.append("--").append(boundary).append("\r\n");
				baos.append("Content-Disposition: form-data; name=\"").append(param.name).append("\"").append("\r\n").append("\r\n");
				baos.append((String) param.value).append("\r\n");
			}
		}

		// The closing "--B--" delimiter is always written, so an empty or null field list gives a
		// body that holds only this line.
		baos.append("--").append(boundary).append("--").append("\r\n");
		return baos;
	}

	/**
	 * Only the exact string "sandbox" picks the sandbox host. Any other value, including null or
	 * "product", picks the production host.
	 */
	public final void setHostType(String hostType) {
		if ("sandbox".equals(hostType)) {
			baseUrl = "https://sandbox.note.youdao.com";
		} else {
			baseUrl = "https://note.youdao.com";
		}
	}

	public final void setAccessToken(String token, String tokenSecret) {
		accessToken = token;
		this.tokenSecret = tokenSecret;
	}

	public final void setConsumerKeys(String key, String secret) {
		consumerKey = key;
		consumerSecret = secret;
	}

	@Override
	public final String getRedirectUri() {
		return callbackUrl;

	}

	public final void setCallbackUrl(String url) {
		callbackUrl = url;
	}

	@Override
	public final AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity activity) {
		// The web view client watches for the callback URL and starts the access-token exchange.
		return new YoudaoWebAuthorizer(activity);
	}

	public final void authorize(cn.sharesdk.framework.authorize.AuthorizeListener listener) {
		startAuthorize(listener);
	}

	/**
	 * 请求 request token，并返回用于请求授权的URL字符串
	 */
	@Override
	public final String getAuthorizeUrl() {
		try {
			// Clearing the secret makes the request-token call sign with the key consumerSecret +
			// "&".
			tokenSecret = null;

			ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
			preSignNameValuePairs.add(new NameValuePair("oauth_callback", callbackUrl));

			// generate signature for request token
			String endPoint = baseUrl + "/oauth/request_token";
			String httpMethod = "GET";
			// The base string is "GET&" + escaped endpoint + "&" + escaped sorted parameters, and
			// oauth_callback is included. The signature is computed before oauth_signature is
			// added to the same list.
			String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
					+ joinParams(encodeSortedParams(preSignNameValuePairs));
			String signature = hmacSign(signThis);
			preSignNameValuePairs.add(new NameValuePair("oauth_signature", signature));
			ArrayList<NameValuePair> requestParams = buildAuthHeader(preSignNameValuePairs);

			// request token
			String response = requestHelper.httpGet(endPoint, null, requestParams, "/oauth/request_token", getPlatformType());
			// A null response returns null; the caller cannot tell it apart from a reply with no
			// oauth_token.
			if (response == null) {
				return null;
			}

			cn.sharesdk.framework.buffer.Logger.log("/oauth/request_token : response length == %s", response.length());
			HashMap<String, String> responseMaps = new HashMap<String, String>();
			// The reply is form-encoded, for example "oauth_token=t&oauth_token_secret=s". A pair
			// with no '=' is skipped, and for a pair with more than one '=' only the text between
			// the first and second '=' is kept.
			String[] pairs = response.split("&");
			for (String pair : pairs) {
				if (pair == null) {
					continue;
				}

				String[] kv = pair.split("=");
				if (kv.length < 2) {
					continue;
				}
				responseMaps.put(kv[0], kv[1]);
			}

			if (responseMaps.containsKey("oauth_token")) {
				String path = "/oauth/authorize";
				String token = responseMaps.get("oauth_token");

				// The request token and its secret are stored as the current pair, so
				// fetchAccessToken later signs with them.
				setAccessToken(token, responseMaps.get("oauth_token_secret"));
				cn.sharesdk.framework.Statistics.recordApi(path, getPlatformType());

				// Using the example above, this returns baseUrl +
				// "/oauth/authorize?oauth_token=t".
				return baseUrl + "/oauth/authorize?oauth_token=" + token;
			}
		} catch (Throwable t) {
			cn.sharesdk.framework.buffer.Logger.logError(t);
		}

		// Any exception is logged and turned into null, which is also the result when oauth_token
		// is missing.
		return null;
	}

	/**
	 * 根据OAuth授权后获取的oauth_token和oauth_verifier来请求获取Access Token
	 */
	public final String fetchAccessToken(String oauthToken, String oauthVerifier) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException {
		// oauthToken is only logged. The token that is sent is the one held in accessToken from
		// getAuthorizeUrl.
		cn.sharesdk.framework.buffer.Logger.log("%s : oauthToken == %s", "/oauth/access_token", oauthToken);

		// oauth_verifier is part of the signed parameters and of the Authorization header.
		ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
		preSignNameValuePairs.add(new NameValuePair("oauth_verifier", oauthVerifier));

		// generate signature for access token
		String endPoint = baseUrl + "/oauth/access_token";
		String httpMethod = "GET";
		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));
		String signature = hmacSign(signThis);
		preSignNameValuePairs.add(new NameValuePair("oauth_signature", signature));
		ArrayList<NameValuePair> requestParams = buildAuthHeader(preSignNameValuePairs);

		String resp = requestHelper.httpGet(endPoint, null, requestParams, "/oauth/access_token", getPlatformType());
		// A null response becomes "". Parsing that gives a Bundle without "error", so
		// TokenFetchThread reports it as completion.
		if (resp == null) {
			resp = "";
		} else {
			cn.sharesdk.framework.buffer.Logger.log(" %s : resp length == %s", "/oauth/access_token", resp.length());
		}

		return resp;
	}

	/**
	 * 获取用户信息
	 * 
	 */
	public final HashMap fetchUserInfo() throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		// get 请求方式
		String endPoint = baseUrl + "/yws/open/user/get.json";
		String httpMethod = "GET";

		// Only the oauth_* fields are signed. The token pair comes from whatever setAccessToken
		// last stored.
		ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));
		String signature = hmacSign(signThis);
		preSignNameValuePairs.add(new NameValuePair("oauth_signature", signature));

		ArrayList<NameValuePair> requestParams = buildAuthHeader(preSignNameValuePairs);
		String response = requestHelper.httpGet(endPoint, null, requestParams, "/yws/open/user/get.json", getPlatformType());
		HashMap res = null;
		// A null or empty body gives null instead of an empty map.
		if (response != null && response.length() > 0) {
			res = new cn.sharesdk.framework.buffer.JsonConverter().fromJson(response);
		}

		return res;
	}

	/**
	 * 笔记分享接口
	 * 
	 * @param title
	 *            : 笔记标题
	 * @param content
	 *            : 笔记内容
	 * @param author
	 *            : 笔记作者
	 * @param source
	 *            : 笔记来源
	 * @param notebook
	 *            : 指定笔记保存的笔记本
	 * 
	 */
	public final HashMap createNote(String title, String content, String author, String source, String notebook)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, IOException {
		// The signature covers only the oauth_* fields, so the title, content and other fields can
		// travel in the multipart body without being signed.
		String endPoint = baseUrl + "/yws/open/note/create.json";
		String httpMethod = "POST";

		ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
		// sign - multipart body does not participant in sign step

		ArrayList<NameValuePair> shares = new ArrayList<NameValuePair>();
		// Empty or null optional fields are left out of the body. content is always added.
		if (!TextUtils.isEmpty(title)) {
			shares.add(new NameValuePair("title", title));
		}

		if (!TextUtils.isEmpty(author)) {
			shares.add(new NameValuePair("author", author));
		}

		if (!TextUtils.isEmpty(source)) {
			shares.add(new NameValuePair("source", source));
		}

		if (!TextUtils.isEmpty(notebook)) {
			shares.add(new NameValuePair("notebook", notebook));
		}

		shares.add(new NameValuePair("content", content));

		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));

		String sig = hmacSign(signThis);
		preSignNameValuePairs.add(new NameValuePair("oauth_signature", sig));
		ArrayList<NameValuePair> customParameters = buildAuthHeader(preSignNameValuePairs);
		// The boundary is appended afterwards by withMultipartBoundary, which gives
		// "multipart/form-data; boundary=<uuid>".
		customParameters.add(new NameValuePair("Content-Type", "multipart/form-data"));

		// create request
		String bounday = UUID.randomUUID().toString();
		// A random UUID boundary is used so it is unlikely to appear inside the note content.
		ArrayList<NameValuePair> headers = withMultipartBoundary(customParameters, bounday);
		cn.sharesdk.framework.network.ByteArrayPart baos = buildMultipartBody(shares, bounday);
		InputStream in = requestHelper.postStream(endPoint, headers, baos, "/yws/open/note/create.json", getPlatformType());
		// The stream is read and closed here; a null stream reads as "" and gives a null result.
		String response = readStream(in);
		HashMap reHashMap = null;
		if (response != null && response.length() > 0) {
			reHashMap = new cn.sharesdk.framework.buffer.JsonConverter().fromJson(response);
		}

		return reHashMap;
	}

	/**
	 * 按指定的请求方式（GET 或 POST）发送带签名的请求
	 */
	public final HashMap sendSignedRequest(String url, String method, HashMap params)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, IOException {
		// The method is matched case-insensitively. Anything but GET or POST returns null without
		// sending. For GET, params are signed and sent in the query.
		if (method == null) {
			return null;
		}

		// For GET, the caller's params are part of the signature and are also sent as the query.
		// Values go through String.valueOf, so a null value becomes "null".
		if ("GET".equals(method.toUpperCase())) {
			ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
			ArrayList<NameValuePair> query = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
					query.add(new NameValuePair((String) entry.getKey(), String.valueOf(entry.getValue())));
				}
			}
			// The signed list is a copy, so the Authorization header lists only the oauth_* fields
			// and not the query params.
			ArrayList<NameValuePair> signedParams = new ArrayList<NameValuePair>(preSignNameValuePairs);
			signedParams.addAll(query);
			String signThis = "GET" + "&" + percentEncode(url) + "&"
					+ joinParams(encodeSortedParams(signedParams));
			String signature = hmacSign(signThis);
			preSignNameValuePairs.add(new NameValuePair("oauth_signature", signature));
			ArrayList<NameValuePair> requestParams = buildAuthHeader(preSignNameValuePairs);
			String response = requestHelper.requestGet(url, query, requestParams);
			if (response != null && response.length() > 0) {
				return new cn.sharesdk.framework.buffer.JsonConverter().fromJson(response);
			}
		} else if ("POST".equals(method.toUpperCase())) {
			ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
			ArrayList<NameValuePair> shares = new ArrayList<NameValuePair>();
			if (params != null && params.size() > 0) {
				for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
					shares.add(new NameValuePair((String) entry.getKey(), String.valueOf(entry.getValue())));
				}
			}

			// For POST, only the oauth_* fields are signed. The params travel unsigned in the
			// multipart body, as in createNote.
			String signThis = "POST" + "&" + percentEncode(url) + "&"
					+ joinParams(encodeSortedParams(preSignNameValuePairs));
			String sig = hmacSign(signThis);
			preSignNameValuePairs.add(new NameValuePair("oauth_signature", sig));
			ArrayList<NameValuePair> customParameters = buildAuthHeader(preSignNameValuePairs);
			customParameters.add(new NameValuePair("Content-Type", "multipart/form-data"));

			String bounday = UUID.randomUUID().toString();
			ArrayList<NameValuePair> headers = withMultipartBoundary(customParameters, bounday);
			cn.sharesdk.framework.network.ByteArrayPart baos = buildMultipartBody(shares, bounday);
			// An empty body falls through to the final return null.
			String response = readStream(requestHelper.postStream(url, headers, baos));
			if (response != null && response.length() > 0) {
				return new cn.sharesdk.framework.buffer.JsonConverter().fromJson(response);
			}
		}

		return null;
	}

	/**
	 * 上传图片资源
	 * 
	 * @param uploadFile
	 *            : 图片文件路径
	 * 
	 */
	public final HashMap uploadFile(String uploadFile) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException {
		// The file is not part of the signature; only the oauth_* fields are signed.
		String endPoint = baseUrl + "/yws/open/resource/upload.json";
		String httpMethod = "POST";
		ArrayList<NameValuePair> preSignNameValuePairs = buildBaseParams(); // base params
		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));
		String sig = hmacSign(signThis);
		preSignNameValuePairs.add(new NameValuePair("oauth_signature", sig));
		ArrayList<NameValuePair> customParameters = buildAuthHeader(preSignNameValuePairs);
		// post the uploadFile to service host
		NameValuePair pairs = new NameValuePair("file", uploadFile);
		// The path is handed to httpPost as a pair named "file"; the result is the parsed JSON, or
		// null for an empty reply.
		String response = requestHelper.httpPost(endPoint, null, pairs, customParameters, "/yws/open/resource/upload.json",
				getPlatformType());
		HashMap reHashMap = null;
		if (response != null && response.length() > 0) {
			reHashMap = new cn.sharesdk.framework.buffer.JsonConverter().fromJson(response);
		}

		return reHashMap;
	}

}
