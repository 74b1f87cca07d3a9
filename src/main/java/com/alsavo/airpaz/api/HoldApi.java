/*
 * Asks the server to hold a flight for a signed-in member, sending the flight code, token and
 * member id, and reports whether the request went through.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

public class HoldApi extends BaseApi {
	/**
	 * Any non-empty response without the error envelope counts as held.
	 */
	public Boolean hold(String flightCode, String token, int memberID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("code", flightCode);
		params.put("token", token);
		params.put("id", memberID + "");

		String response = post("hold/hold", params);

		if (response == null || response.equals("") || isError(response)) {
			return false;
		}

		return true;
	}
}
