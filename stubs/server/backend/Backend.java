/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement
 * on com.sun.net.httpserver, started by the tests and the start command on a free port of
 * 127.0.0.1. It serves only the paths the app calls; each answer is computed from the request,
 * from data.json beside this file and from state kept in memory.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {
	/** One path of the backend: form (or query) parameters in, response body out. */
	public interface Route {
		String handle(Map<String, String> params) throws Exception;
	}

	public final Map<String, Route> routes = new HashMap<>();
	/** The reference data of data.json. */
	public final JSONObject data;
	private final HttpServer server;

	public Backend() throws Exception {
		try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
			data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		// Each module adds its paths.
		ReferenceRoutes.register(this);
		FlightRoutes.register(this);
		MemberRoutes.register(this);
		BookingRoutes.register(this);
	}

	/** Starts a backend on a free port of 127.0.0.1. */
	public static Backend start() throws Exception {
		Backend b = new Backend();
		b.server.start();
		return b;
	}

	/** The base URL the app's BaseApi is pointed at, ending with '/'. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The error envelope BaseApi.isError recognises. */
	public static String error(String msg) {
		return new JSONObject(Map.of("error", true, "msg", msg)).toString();
	}

	/** amount in currency from, in currency to (rates: units of a currency per unit of the base), rounded to to's decimals. */
	public BigDecimal convert(double amount, String from, String to) throws Exception {
		JSONObject f = currency(from), t = currency(to);
		return BigDecimal.valueOf(amount * t.getDouble("rate") / f.getDouble("rate")).setScale(t.getInt("decimals"), RoundingMode.HALF_UP);
	}

	/** The currency of data.json with this code. */
	public JSONObject currency(String code) throws Exception {
		JSONArray list = data.getJSONArray("currencies");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("code").equals(code))
				return list.getJSONObject(i);
		throw new IllegalArgumentException("unknown currency " + code);
	}

	private void serve(HttpExchange ex) {
		String body;
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			Route r = routes.get(path);
			if (r == null) {
				status = 404;
				body = error("NOT_FOUND");
			} else {
				body = r.handle(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = error("SERVER_ERROR");
		}
		try {
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			String type = body.startsWith("<") ? "text/html" : "application/json";
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
