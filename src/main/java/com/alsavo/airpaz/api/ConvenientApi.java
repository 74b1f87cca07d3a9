/*
 * Fetches the convenience fees for one route. It posts the from and to values and returns the body
 * as text, or null when the body is empty or an error envelope.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

public class ConvenientApi extends BaseApi {
	/**
	 * The raw convenience fees of a route, keyed by airline names, or null.
	 */
	public String getConvenient(String from, String to) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("from", from);
		params.put("to", to);

		String response = post("convenient/fee", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}
}
