/*
 * Reads configuration from the server. getVersion and getAirlineConfig catch JSONException
 * themselves, so a malformed body gives null just as an error envelope does.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigApi extends BaseApi {
	/**
	 * The version object ("androidmin", "airline", "deposit", "multicity"), or null.
	 */
	public JSONObject getVersion() {
		String response = post("config/version", new HashMap<String, String>());

		if (response == null || response.equals("") || isError(response))
			return null;

		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Airline name to its six dash-separated passenger field flag sets, or null.
	 */
	public Map getAirlineConfig() {
		String response = post("config/airline", new HashMap<String, String>());

		if (response == null || response.equals("") || isError(response))
			return null;

		try {
			JSONObject config = new JSONObject(response);
			// A HashMap, so the entries do not keep the server's key order.
			Map<String, String> result = new HashMap<String, String>();
			Iterator<String> keys = config.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each value is read with getString and stored under the server's own key.
				result.put(key, config.getString(key));
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The raw deposit configuration of a currency, or null.
	 */
	public String getDeposit(String currency) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("curr", currency);

		String response = post("config/deposit", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}
}
