// Stand-in for the share SDK's HTTP helper with API statistics (outside code, not served).
package cn.sharesdk.framework.network;

import cn.sharesdk.framework.Statistics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** The plain client's requests, each also recorded as one use of (statPath, platformId). */
public class HttpHelper extends NetworkHelper {
	private static HttpHelper instance;

	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	public String httpGet(String url, ArrayList<NameValuePair> params,
			ArrayList<NameValuePair> headers, String statPath, int platformId) {
		Statistics.recordApi(statPath, platformId);
		return requestGet(url, params, headers);
	}

	public String httpPost(String url, ArrayList<NameValuePair> params, NameValuePair file,
			ArrayList<NameValuePair> headers, String statPath, int platformId) {
		Statistics.recordApi(statPath, platformId);
		return requestPost(url, params, file, headers);
	}

	/** Form POST without headers. */
	public String httpPost(String url, ArrayList<NameValuePair> params, String statPath,
			int platformId) {
		return httpPost(url, params, null, null, statPath, platformId);
	}

	public InputStream postStream(String url, ArrayList<NameValuePair> headers, HttpPart body,
			String statPath, int platformId) throws IOException {
		Statistics.recordApi(statPath, platformId);
		return postStream(url, headers, body);
	}
}
