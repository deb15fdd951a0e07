package cn.sharesdk.youdaonote;

import android.text.TextUtils;
import android.util.Base64;

import cn.sharesdk.framework.a.d;
import cn.sharesdk.framework.a.h;
import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.authorize.l;
import cn.sharesdk.framework.b_2;
import cn.sharesdk.framework.buffer.n;
import cn.sharesdk.framework.k;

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

/**
 * OAuth 1.0 client signing with HMAC-SHA1. One instance is shared across all requests.
 */
public final class YoudaoApiClient extends k {
	private static YoudaoApiClient instance;

	/** 用于多次请求生命周期内，复用同一个实例对象 */
	private YoudaoApiClient(b_2 platform) {
		super(platform);
	}

	/**
	 * Only the first call's platform is used. Later calls return the same instance whatever they
	 * pass.
	 */
	public static YoudaoApiClient a(b_2 platform) {
		if (instance == null) {
			instance = new YoudaoApiClient(platform);
		}

		return instance;
	}

	private String tokenSecret;
	private String accessToken;
	private String baseUrl;

	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	private n encoder = new n("-._~");
	private h requestHelper = h.a();

	private static String readStream(InputStream in) throws IOException {
		// A null stream yields "". Otherwise the stream is read as UTF-8, and the reader is closed
		// even when reading fails.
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
	private String joinParams(ArrayList<d> params) {
		// Pairs are joined as "name=value&name=value" and then percent-encoded as a whole. The
		// values were already encoded by encodeSortedParams, so they end up encoded twice, as the
		// signature base string expects.
		if (params != null && params.size() > 0) {
			StringBuilder retValue = new StringBuilder();
			for (int i = 0, size = params.size(); i < size; ++i) {
				if (i > 0) {
					retValue.append('&');
				}

				d pair = params.get(i);
				retValue.append(pair.a).append('=').append((String) pair.b);
			}

			return percentEncode(retValue.toString());
		}

		return "";
	}

	private String hmacSign(String data) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		// With no token secret yet, as during request_token, the key becomes consumerSecret
		// followed by "&".
		if (tokenSecret == null) {
			tokenSecret = "";
		}
		String key = consumerSecret + "&" + tokenSecret;
		SecretKey secretKey = new SecretKeySpec(key.getBytes("utf-8"), "HMAC-SHA1");
		Mac mac = Mac.getInstance("HMAC-SHA1");
		mac.init(secretKey);
		byte[] cArray = mac.doFinal(data.getBytes("utf-8"));
		return new String(Base64.encode(cArray, Base64.DEFAULT));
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
		return (content == null) ? "" : encoder.a(content);
	}

	/** 构造基本请求参数 */
	private ArrayList<d> buildBaseParams() {
		ArrayList<d> params = new ArrayList<d>();
		// oauth token
		if (accessToken != null && accessToken.length() > 0) {
			params.add(new d("oauth_token", accessToken));
		}

		// oauth consumer key
		params.add(new d("oauth_consumer_key", consumerKey));

		// oauth signature method
		params.add(new d("oauth_signature_method", "HMAC-SHA1"));

		// oauth timestamp
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		params.add(new d("oauth_timestamp", timestamp));

		// oauth nonce
		params.add(new d("oauth_nonce", timestamp));

		// oauth version
		params.add(new d("oauth_version", "1.0"));

		return params;
	}

	/** 对参数进行排序，并转换成网络请求参数形式 */
	private ArrayList<d> encodeSortedParams(ArrayList<d> params) {
		// encode
		HashMap<String, String> encoded = new HashMap<String, String>();
		// Names and values are encoded before sorting because the base string is ordered by
		// encoded name. Duplicate names collapse, and the last one wins.
		if (params != null) {
			for (d param : params) {
				encoded.put(percentEncode(param.a), percentEncode((String) param.b));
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
		// Natural String order. For encoded ASCII names this matches byte order.
		Arrays.sort(names);

		// value
		ArrayList<d> net = new ArrayList<d>();
		for (String name : names) {
			net.add(new d(name, encoded.get(name)));
		}

		return net;
	}

	/**
	 * Takes raw, unencoded pairs and encodes each value here. Pairs keep insertion order with the
	 * signature last, for example: OAuth oauth_consumer_key="k", oauth_signature="...".
	 */
	private ArrayList<d> buildAuthHeader(ArrayList<d> signedParams) {
		// Authorization: OAuth oauth_consumer_key="...", ...
		StringBuilder retValue = new StringBuilder();
		retValue.append("OAuth ");
		for (int i = 0, size = signedParams.size(); i < size; ++i) {
			if (i > 0) {
				retValue.append(',');
				retValue.append(" ");
			}

			d pair = signedParams.get(i);
			String value = percentEncode((String) pair.b);
			retValue.append(pair.a).append("=").append("\"").append(value).append("\"");
		}

		ArrayList<d> signedParam = new ArrayList<d>();
		signedParam.add(new d("Authorization", retValue.toString()));
		return signedParam;
	}

	/**
	 * The boundary is appended to any existing Content-Type. With null headers, a single multipart
	 * Content-Type header is produced.
	 */
	private static ArrayList<d> withMultipartBoundary(ArrayList<d> headers, String bounday) {
		ArrayList<d> result = new ArrayList<d>();
		if (headers != null) {
			for (d entry : headers) {
				if ("Content-Type".equals(entry.a)) {
					d type = new d("Content-Type", (String) entry.b + "; boundary=" + bounday);
					result.add(type);
				} else {
					result.add(entry);
				}
			}
		} else {
			d type = new d("Content-Type", "multipart/form-data; boundary=" + bounday);
			result.add(type);
		}

		return result;
	}

	/**
	 * Each pair becomes one part, with its value written unencoded. The closing "--boundary--" is
	 * always written, so empty params give only the terminator.
	 */
	private static cn.sharesdk.framework.a.k buildMultipartBody(ArrayList<d> params, String boundary) {
		cn.sharesdk.framework.a.k baos = new cn.sharesdk.framework.a.k();
		if (params != null) {
			for (d param : params) {
				baos.a("--").a(boundary).a("\r\n");
				baos.a("Content-Disposition: form-data; name=\"").a(param.a).a("\"").a("\r\n").a("\r\n");
				baos.a((String) param.b).a("\r\n");
			}
		}

		baos.a("--").a(boundary).a("--").a("\r\n");
		return baos;
	}

	public final void setHostType(String hostType) {
		// Only the exact string "sandbox" selects the sandbox host. Anything else, including null,
		// uses production.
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
	public final String a() {
		return callbackUrl;

	}

	public final void setCallbackUrl(String url) {
		callbackUrl = url;
	}

	@Override
	public final g a(l listener) {
		return new YoudaoWebAuthorizer(listener);
	}

	public final void authorize(cn.sharesdk.framework.authorize.c listener) {
		b(listener);
	}

	/**
	 * 请求 request token，并返回用于请求授权的URL字符串
	 */
	@Override
	public final String b() {
		try {
			// Clears any earlier token secret so the request_token signature key is consumerSecret
			// plus "&".
			tokenSecret = null;

			ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
			preSignNameValuePairs.add(new d("oauth_callback", callbackUrl));

			// generate signature for request token
			String endPoint = baseUrl + "/oauth/request_token";
			String httpMethod = "GET";
			// Base string is method & encoded URL & encoded sorted params. oauth_signature is
			// added only after signing, so it is never part of its own input.
			String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
					+ joinParams(encodeSortedParams(preSignNameValuePairs));
			String signature = hmacSign(signThis);
			preSignNameValuePairs.add(new d("oauth_signature", signature));
			ArrayList<d> requestParams = buildAuthHeader(preSignNameValuePairs);

			// request token
			String response = requestHelper.a(endPoint, null, requestParams, "/oauth/request_token", g());
			if (response == null) {
				return null;
			}

			cn.sharesdk.framework.c.g.b("/oauth/request_token : response length == %s", response.length());
			HashMap<String, String> responseMaps = new HashMap<String, String>();
			// Form-style response. Pairs lacking a value are skipped, and values are kept as
			// received without decoding.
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

				// The request token pair becomes the current pair so the later access_token
				// request is signed with its secret.
				setAccessToken(token, responseMaps.get("oauth_token_secret"));
				cn.sharesdk.framework.f.a(path, g());

				// Returns null when the response has no oauth_token or when any step throws (the
				// error is logged).
				return baseUrl + "/oauth/authorize?oauth_token=" + token;
			}
		} catch (Throwable t) {
			cn.sharesdk.framework.c.g.b(t);
		}

		return null;
	}

	/**
	 * 根据OAuth授权后获取的oauth_token和oauth_verifier来请求获取Access Token
	 */
	public final String fetchAccessToken(String oauthToken, String oauthVerifier) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException {
		cn.sharesdk.framework.c.g.b("%s : oauthToken == %s", "/oauth/access_token", oauthToken);

		ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
		preSignNameValuePairs.add(new d("oauth_verifier", oauthVerifier));

		// generate signature for access token
		String endPoint = baseUrl + "/oauth/access_token";
		String httpMethod = "GET";
		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));
		String signature = hmacSign(signThis);
		preSignNameValuePairs.add(new d("oauth_signature", signature));
		ArrayList<d> requestParams = buildAuthHeader(preSignNameValuePairs);

		String resp = requestHelper.a(endPoint, null, requestParams, "/oauth/access_token", g());
		// A missing response is returned as "", never null.
		if (resp == null) {
			resp = "";
		} else {
			cn.sharesdk.framework.c.g.b(" %s : resp length == %s", "/oauth/access_token", resp.length());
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

		ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));
		String signature = hmacSign(signThis);
		preSignNameValuePairs.add(new d("oauth_signature", signature));

		ArrayList<d> requestParams = buildAuthHeader(preSignNameValuePairs);
		String response = requestHelper.a(endPoint, null, requestParams, "/yws/open/user/get.json", g());
		HashMap res = null;
		// An empty or missing response yields null, not an empty map.
		if (response != null && response.length() > 0) {
			res = new cn.sharesdk.framework.c.f().a(response);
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
		String endPoint = baseUrl + "/yws/open/note/create.json";
		String httpMethod = "POST";

		ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
		// sign - multipart body does not participant in sign step

		ArrayList<d> shares = new ArrayList<d>();
		if (!TextUtils.isEmpty(title)) {
			shares.add(new d("title", title));
		}

		if (!TextUtils.isEmpty(author)) {
			shares.add(new d("author", author));
		}

		if (!TextUtils.isEmpty(source)) {
			shares.add(new d("source", source));
		}

		if (!TextUtils.isEmpty(notebook)) {
			shares.add(new d("notebook", notebook));
		}

		// Content is always sent, even when empty. Other fields are sent only when non-empty.
		shares.add(new d("content", content));

		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));

		String sig = hmacSign(signThis);
		preSignNameValuePairs.add(new d("oauth_signature", sig));
		ArrayList<d> customParameters = buildAuthHeader(preSignNameValuePairs);
		customParameters.add(new d("Content-Type", "multipart/form-data"));

		// create request
		String bounday = UUID.randomUUID().toString();
		ArrayList<d> headers = withMultipartBoundary(customParameters, bounday);
		cn.sharesdk.framework.a.k baos = buildMultipartBody(shares, bounday);
		InputStream in = requestHelper.a(endPoint, headers, baos, "/yws/open/note/create.json", g());
		String response = readStream(in);
		HashMap reHashMap = null;
		if (response != null && response.length() > 0) {
			reHashMap = new cn.sharesdk.framework.c.f().a(response);
		}

		return reHashMap;
	}

	/**
	 * 按指定的请求方式（GET 或 POST）发送带签名的请求
	 */
	public final HashMap sendSignedRequest(String url, String method, HashMap params)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, IOException {
		// The method is matched case-insensitively. Anything but GET or POST returns null without
		// sending. For GET, params are neither sent nor signed.
		if (method == null) {
			return null;
		}

		if ("GET".equals(method.toUpperCase())) {
			ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
			String signThis = "GET" + "&" + percentEncode(url) + "&"
					+ joinParams(encodeSortedParams(preSignNameValuePairs));
			String signature = hmacSign(signThis);
			preSignNameValuePairs.add(new d("oauth_signature", signature));
			ArrayList<d> requestParams = buildAuthHeader(preSignNameValuePairs);
			String response = requestHelper.a(url, null, requestParams);
			if (response != null && response.length() > 0) {
				return new cn.sharesdk.framework.c.f().a(response);
			}
		} else if ("POST".equals(method.toUpperCase())) {
			ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
			ArrayList<d> shares = new ArrayList<d>();
			if (params != null && params.size() > 0) {
				for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
					// String.valueOf sends null values as the text "null".
					shares.add(new d((String) entry.getKey(), String.valueOf(entry.getValue())));
				}
			}

			String signThis = "POST" + "&" + percentEncode(url) + "&"
					+ joinParams(encodeSortedParams(preSignNameValuePairs));
			String sig = hmacSign(signThis);
			preSignNameValuePairs.add(new d("oauth_signature", sig));
			ArrayList<d> customParameters = buildAuthHeader(preSignNameValuePairs);
			customParameters.add(new d("Content-Type", "multipart/form-data"));

			String bounday = UUID.randomUUID().toString();
			ArrayList<d> headers = withMultipartBoundary(customParameters, bounday);
			cn.sharesdk.framework.a.k baos = buildMultipartBody(shares, bounday);
			String response = readStream(requestHelper.a(url, headers, baos));
			if (response != null && response.length() > 0) {
				return new cn.sharesdk.framework.c.f().a(response);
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
		String endPoint = baseUrl + "/yws/open/resource/upload.json";
		String httpMethod = "POST";
		ArrayList<d> preSignNameValuePairs = buildBaseParams(); // base params
		String signThis = httpMethod + "&" + percentEncode(endPoint) + "&"
				+ joinParams(encodeSortedParams(preSignNameValuePairs));
		String sig = hmacSign(signThis);
		preSignNameValuePairs.add(new d("oauth_signature", sig));
		ArrayList<d> customParameters = buildAuthHeader(preSignNameValuePairs);
		// post the uploadFile to service host
		d pairs = new d("file", uploadFile);
		String response = requestHelper.b(endPoint, null, pairs, customParameters, "/yws/open/resource/upload.json",
				g());
		HashMap reHashMap = null;
		if (response != null && response.length() > 0) {
			reHashMap = new cn.sharesdk.framework.c.f().a(response);
		}

		return reHashMap;
	}

}
