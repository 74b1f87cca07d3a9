/*
 * Fetches the airline list with an empty POST and passes the body on as text; an empty reply or an
 * error envelope becomes null.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;

public class AirlineApi extends BaseApi {
	/**
	 * The raw airline list, an object keyed by airline id, or null.
	 */
	public String getInfo() {
		String response = post("airline/info", new HashMap<String, String>());

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}
}
