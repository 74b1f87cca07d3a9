/*
 * Holds the HTTP code the Api subclasses share. post, postWithTimeout and get all go through
 * request, which connects to baseUrl plus the path and returns the body as a UTF-8 string. Every
 * failure, from a malformed URL to a read error, becomes a null return. The subclass methods here
 * then check for null, an empty body and the error flag before using a body.
 */
package com.alsavo.airpaz.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every Api class: form-encoded requests to baseUrl + path. baseUrl is a setting, read
 * from the system property "api.url"; with none set no request can be made.
 */
public class BaseApi {
	public static String baseUrl = System.getProperty("api.url");

	/**
	 * 60 000 ms, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 60 * 1000;

	protected String post(String path, Map<String, String> params) {
		return request(path, params, TIMEOUT);
	}

	protected String postWithTimeout(String path, Map<String, String> params, int timeoutMs) {
		return request(path, params, timeoutMs);
	}

	protected String get(String path) {
		return request(path, null, TIMEOUT);
	}

	/**
	 * True for no response and for the error envelope {"error":true,"msg":"CODE"}; any other body,
	 * a JSON array included, is no error.
	 */
	protected boolean isError(String response) {
		if (response == null)
			return true;
		try {
			// optBoolean gives false when the key is missing, so {"msg":"x"} counts as no error.
			return new JSONObject(response).optBoolean("error");
		} catch (JSONException e) {
			// A body that does not parse as an object is taken as data rather than an envelope.
			return false;
		}
	}

	/**
	 * The "msg" of a JSON object body, or null.
	 */
	protected String getMsg(String response) {
		try {
			// The null fallback makes a missing "msg" return null instead of an empty string.
			return new JSONObject(response).optString("msg", null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A GET when params is null, else a POST of the params (null values are left out). Returns the
	 * body, or null when the request fails.
	 */
	private String request(String path, Map<String, String> params, int timeoutMs) {
		HttpURLConnection conn = null;
		try {
			// No separator is inserted, so baseUrl must end with the slash that paths such as
			// "city/info" lack.
			conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Example: {a=1, b=null, c="x y"} is encoded as a=1&c=x+y, in the map's
					// iteration order.
					if (e.getValue() == null)
						continue;
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				// setDoOutput switches HttpURLConnection to POST; without params the request stays
				// a GET.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// For codes of 400 and above, getInputStream would throw, so the error stream is read
			// instead and the error body is still returned as text.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on success and on failure alike.
			if (conn != null)
				conn.disconnect();
		}
	}
}
