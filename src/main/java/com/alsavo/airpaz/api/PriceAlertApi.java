/*
 * Creates, edits, deletes and lists a member's price alerts, each request carrying the member's
 * token and id. Writes also send the route, date range, price bounds and comparison operator as
 * strings. getPriceAlerts parses the reply as a JSON array, or gives null.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PriceAlertApi extends BaseApi {
	/**
	 * Returns 1 when the reply is missing, empty or an error envelope, and 0 otherwise. This is
	 * the reverse of editPriceAlert and addPriceAlert, so callers read 0 as success here.
	 */
	public Integer deletePriceAlert(String token, int memberID, int priceAlertID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("priceAlertID", priceAlertID + "");

		String response = post("pricealert/delete", params);

		if (response == null || response.equals("") || isError(response))
			return 1;

		return 0;
	}

	public Integer editPriceAlert(String token, int memberID, int priceAlertID, String currency, String from, String to, String startDate, String endDate, String operator, String startPrice, String endPrice) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("currency", currency);
		params.put("priceAlertID", priceAlertID + "");
		params.put("from", from);
		params.put("to", to);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("operator", operator);
		params.put("startPrice", startPrice);
		params.put("endPrice", endPrice);

		String response = post("pricealert/edit", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	/**
	 * Unlike editPriceAlert, this sends the alert's email and no priceAlertID.
	 */
	public Integer addPriceAlert(String token, int memberID, String currency, String email, String from, String to, String startDate, String endDate, String operator, String startPrice, String endPrice) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("currency", currency);
		params.put("email", email);
		params.put("from", from);
		params.put("to", to);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("operator", operator);
		params.put("startPrice", startPrice);
		params.put("endPrice", endPrice);

		String response = post("pricealert/add", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	public JSONArray getPriceAlerts(String token, int memberID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");

		String response = post("pricealert/get", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		try {
			// Any parse failure, not only JSONException, is caught and becomes null, the same
			// result as an error reply.
			return new JSONArray(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
