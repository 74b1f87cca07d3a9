/*
 * Sends the two booking requests. submitBooking posts the trip summaries to prepare a booking, and
 * createOrder builds the order form from the passenger counts, the flights and four caller maps.
 * putAll flattens those maps into the string params, so lists and arrays reach the server as JSON
 * text inside form fields.
 */
package com.alsavo.airpaz.api;

import com.alsavo.airpaz.common.Flight;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingApi extends BaseApi {
	/**
	 * The booking options (zones, baggage, saved contacts and passengers) as raw text; null on
	 * error.
	 */
	public String submitBooking(String currency, int userId, String tripType, String totalOrders,
			String departSummary, String returnSummary, String language) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("curr", currency);
		params.put("id", userId + "");
		params.put("tripType", tripType);
		params.put("totalOrders", totalOrders);
		params.put("dpt", departSummary);
		params.put("rtn", returnSummary);
		params.put("lang", language);

		String response = post("booking/prepare", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}

	/**
	 * Sends the order; the info, baggage and fare maps go entry by entry, list and array values
	 * as JSON text. Returns the reply (with "RcvCode") or null on error.
	 */
	public JSONObject createOrder(int adult, int child, int infant, Flight[] flights,
			int flightCount, int tripType, String currencyCode, String language,
			Map passengerInfo, Map contactInfo, Map baggageMap, Map fareMap, int userId,
			int isAgent, String countryCode) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();

		params.put("adult", adult + "");
		params.put("child", child + "");
		params.put("infant", infant + "");
		// Only tripType 1 counts as round trip; any other value is sent as one-way, with an empty
		// return summary.
		params.put("tripType", tripType == 1 ? "round-trip" : "one-way");
		params.put("totalOrders", flightCount + "");
		// flights[0] is always read and flights[1] only for round trips, so a one-way call needs
		// at least one element and a round trip at least two.
		params.put("dpt", flights[0].buildSummary());
		params.put("rtn", tripType == 1 ? flights[1].buildSummary() : "");
		params.put("curr", currencyCode);
		params.put("lang", language);
		params.put("cn", countryCode);
		params.put("id", userId + "");
		params.put("isAgent", isAgent + "");
		// The maps go in after the fixed fields, so a map key equal to a fixed name such as
		// "adult" replaces it, and later maps replace earlier ones the same way.
		putAll(params, passengerInfo);
		putAll(params, contactInfo);
		putAll(params, baggageMap);
		putAll(params, fareMap);

		String response = post("booking/order", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		// The caller gets the whole reply object; a body that is not an object throws
		// JSONException to the caller.
		return new JSONObject(response);
	}

	private void putAll(Map<String, String> params, Map values) throws JSONException {
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			Object v = e.getValue();
			// Example: the List ["A","B"] becomes the text ["A","B"], an int[] {1,2} becomes
			// [1,2], and a String stays as it is.
			if (v instanceof List)
				v = new JSONArray((List) v);
			else if (v != null && v.getClass().isArray())
				v = new JSONArray(v);
			// A null value is stored as null, and request then leaves it out of the body.
			params.put((String) e.getKey(), v == null ? null : v.toString());
		}
	}
}
