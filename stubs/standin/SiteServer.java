/*
 * Stand-in for the app's own site, www.gamesite.example (not reachable here). It serves the update
 * description at /update.xml (R.string.update_url) and the apk at /download/bibeishenqi.apk
 * (R.string.client_url) that the caller gives it, and records each crash report posted to
 * /getjson.aspx (CrashReportTask), answering 200. Runs on loopback, port 80 as the code's URLs
 * have no port; the JVM resolves the host name to this machine (-Djdk.net.hosts.file).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.platform.PlatformServer;

public final class SiteServer implements HttpHandler {
	private final HttpServer server;
	private volatile byte[] updateXml;
	private volatile byte[] apk;
	/** Form fields of each crash report received, in order. */
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

	/** Starts listening on the loopback address, port 80. */
	public SiteServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The update the site announces: version code and name, the update log and the apk itself. */
	public void setUpdate(int versionCode, String versionName, String description, byte[] apk) {
		updateXml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<versionCode>"
				+ versionCode + "</versionCode>\n<versionName>" + escape(versionName)
				+ "</versionName>\n<description>" + escape(description)
				+ "</description>\n</update>\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		this.apk = apk;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = null;
		if ("GET".equals(exchange.getRequestMethod())) {
			if ("/update.xml".equals(path)) {
				body = updateXml;
				type = "text/xml; charset=utf-8";
			} else if ("/download/bibeishenqi.apk".equals(path)) {
				body = apk;
				type = "application/vnd.android.package-archive";
			}
		} else if ("POST".equals(exchange.getRequestMethod()) && "/getjson.aspx".equals(path)) {
			Map<String, String> form = PlatformServer.parseForm(
					new String(PlatformServer.readAll(exchange.getRequestBody()), "UTF-8"));
			if ("crashReport".equals(form.get("action"))) {
				synchronized (reports) {
					reports.add(form);
				}
				body = new byte[0];
				type = "text/plain";
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
