/*
 * Posts a flight search and returns the raw reply, or null when it is missing, empty or an error.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

public class SearchFlightApi extends BaseApi {
	public String searchFlight(int tripType, String originCode,
			String destinCode, String fdate, String edate, int adultCount,
			int childrenCount, int infantsCount, String currency, boolean allFare) {
		Map<String, String> params = new HashMap<String, String>();

		// Only tripType 1 is sent as "round-trip", and any other value is one-way. rtnDate is sent
		// either way.
		if (tripType == 1)
			params.put("tripType", "round-trip");
		else
			params.put("tripType", "one-way");

		params.put("from", originCode);
		params.put("to", destinCode);
		params.put("dptDate", fdate);
		params.put("rtnDate", edate);
		params.put("adult", adultCount + "");
		params.put("child", childrenCount + "");
		params.put("infant", infantsCount + "");
		params.put("curr", currency);
		
		// When allFare is false the search is narrowed with isPromo=1. When it is true the flag is
		// left out.
		if (!allFare) {
			params.put("isPromo", "1");
		}

		String response = post("searchflight/flight", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}
}
