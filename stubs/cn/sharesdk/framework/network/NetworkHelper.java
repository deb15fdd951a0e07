// Stand-in for the share SDK's plain HTTP client (outside code, not served): really sends what it
// is given. Setting -Dsharesdk.http.base=http://127.0.0.1:PORT sends every request to that base,
// with the original host as the first path segment, so a local server can play the platforms.
package cn.sharesdk.framework.network;

import cn.sharesdk.framework.buffer.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

public class NetworkHelper {
	public static final String BASE_PROPERTY = "sharesdk.http.base";

	/** GET with the params as query; the body, also on an error status, or null if none came. */
	public String requestGet(String url, ArrayList<NameValuePair> params,
			ArrayList<NameValuePair> headers) {
		try {
			String query = encode(params);
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection conn = open(url, "GET", headers);
			return readString(response(conn));
		} catch (Throwable t) {
			Logger.logError(t);
			return null;
		}
	}

	/** POST of the params as a form, or as multipart/form-data with the file part when given. */
	public String requestPost(String url, ArrayList<NameValuePair> params, NameValuePair file,
			ArrayList<NameValuePair> headers) {
		try {
			HttpURLConnection conn = open(url, "POST", headers);
			conn.setDoOutput(true);
			if (file == null) {
				if (!hasHeader(headers, "Content-Type")) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				OutputStream out = conn.getOutputStream();
				out.write(encode(params).getBytes("UTF-8"));
				out.close();
			} else {
				String boundary = UUID.randomUUID().toString();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				MultiPart body = new MultiPart();
				if (params != null) {
					for (NameValuePair p : params) {
						body.add(new ByteArrayPart().append("--" + boundary + "\r\n"
								+ "Content-Disposition: form-data; name=\"" + p.name + "\"\r\n\r\n"
								+ p.value + "\r\n"));
					}
				}
				File f = new File(String.valueOf(file.value));
				body.add(new ByteArrayPart().append("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + file.name + "\"; filename=\""
						+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				FilePart filePart = new FilePart();
				filePart.setFile(f);
				body.add(filePart);
				body.add(new ByteArrayPart().append("\r\n--" + boundary + "--\r\n"));
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			return readString(response(conn));
		} catch (Throwable t) {
			Logger.logError(t);
			return null;
		}
	}

	/** POST of a body as it stands; the reply stream, also on an error status. */
	public InputStream postStream(String url, ArrayList<NameValuePair> headers, HttpPart body)
			throws IOException {
		HttpURLConnection conn = open(url, "POST", headers);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		return response(conn);
	}

	private static HttpURLConnection open(String url, String method, ArrayList<NameValuePair> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(redirect(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		if (headers != null) {
			for (NameValuePair h : headers) {
				conn.setRequestProperty(h.name, String.valueOf(h.value));
			}
		}
		return conn;
	}

	/** "https://host/path" becomes "BASE/host/path" when the base property is set. */
	static String redirect(String url) {
		String base = System.getProperty(BASE_PROPERTY);
		int scheme = url.indexOf("://");
		if (base == null || base.length() == 0 || scheme < 0) {
			return url;
		}
		return base + "/" + url.substring(scheme + 3);
	}

	private static InputStream response(HttpURLConnection conn) throws IOException {
		return conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
	}

	private static String readString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String encode(ArrayList<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(p.value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static boolean hasHeader(ArrayList<NameValuePair> headers, String name) {
		if (headers != null) {
			for (NameValuePair h : headers) {
				if (name.equalsIgnoreCase(h.name)) {
					return true;
				}
			}
		}
		return false;
	}
}
