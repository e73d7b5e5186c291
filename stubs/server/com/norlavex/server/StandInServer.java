/*
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1:80 answering the app's calls under
 * /snsapi[/<network>]/..., with its state in memory (see Store) and the endpoints in Api.
 * Tests start it in their JVM with StandInServer.start(); the start command runs main().
 */
package com.norlavex.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** 127.0.0.1, or another loopback address given as -Dstandin.host (for runs side by side). */
	public static final String HOST = System.getProperty("standin.host", "127.0.0.1");
	public static final int PORT = 80;

	private static HttpServer server;
	private static ExecutorService executor;
	private static Store store;
	private static Api api;
	private static boolean verbose;

	/** Starts the server once; later calls while it runs do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** Drops all state and reloads the seed. */
	public static synchronized void reset() throws IOException {
		Store s = Store.load();
		api = new Api(s);
		store = s;
	}

	/** What the server holds, for tests to check. */
	public static synchronized Store store() {
		return store;
	}

	private static void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body;
		byte[] bytes = null;
		Request r = null;
		try {
			r = Request.parse(ex, Api.TOP_WORDS);
			Object result;
			synchronized (StandInServer.class) {
				result = api.answer(r);
			}
			if (result instanceof byte[]) {
				type = "application/octet-stream";
				bytes = (byte[]) result;
				body = "";
			} else if (result instanceof String) {
				type = "text/plain; charset=utf-8";
				body = (String) result;
			} else {
				body = Json.write(result);
			}
		} catch (ApiException e) {
			status = e.status;
			body = errorBody(e, r == null ? ex.getRequestURI().getPath() : r.fullPath);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = errorBody(new ApiException(500, 50001, "server_error", String.valueOf(e)), ex.getRequestURI().getPath());
		}
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		}
		bytes = bytes != null ? bytes : body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The error body of the API: code and message, plus the OAuth-style keys. */
	private static String errorBody(ApiException e, String request) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("code", e.code);
		j.put("message", e.getMessage());
		j.put("error", e.error);
		j.put("error_code", e.code);
		j.put("error_description", e.getMessage());
		j.put("request", request);
		if (e.params != null) {
			j.put("params", e.params);
		}
		return Json.write(j);
	}

	public static void main(String[] args) throws IOException {
		verbose = true;
		start();
		System.out.println("Stand-in backend on http://" + HOST + ":" + PORT + "/snsapi");
	}
}
