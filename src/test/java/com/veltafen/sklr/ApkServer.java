package com.veltafen.sklr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A run's own file server on loopback: HEAD gives the size, GET sends the bytes (from a Range
 * start when asked). With a gate set, a GET sends half its bytes and waits for the gate.
 */
final class ApkServer implements HttpHandler {
	final byte[] body;
	final HttpServer server;
	final List<String> ranges = new CopyOnWriteArrayList<String>();
	volatile int status = 200;
	volatile CountDownLatch gate;

	ApkServer(int size) throws IOException {
		body = new byte[size];
		for (int i = 0; i < size; i++) {
			// Each byte comes from its index, so bytes written at a wrong offset don't match body:
			// for example, index 40 gives 280, stored as 24.
			body[i] = (byte) (i * 7);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
	}

	void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (status != 200) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = 0;
		if (range != null) {
			ranges.add(range);
			// For example, bytes=500- becomes 500; only the bytes=N- form is parsed.
			start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
		}
		ex.sendResponseHeaders(range != null ? 206 : 200, body.length - start);
		OutputStream out = ex.getResponseBody();
		try {
			CountDownLatch g = gate;
			// For example, start 0 and 1000 bytes give half 500, and start 200 gives 600; with no
			// gate, half is start, so the first write is empty.
			int half = g == null ? start : (start + body.length) / 2;
			out.write(body, start, half - start);
			out.flush();
			if (g != null) {
				g.await();
			}
			out.write(body, half, body.length - half);
		} catch (IOException | InterruptedException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}
}
