/*
 * Looks up city data: the popular tabs for a country and language, the full airport object, and
 * the labels for one typed letter. The two JSON methods parse the body and let a JSONException
 * reach the caller, while getAcCity returns text for the caller to parse.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityApi extends BaseApi {
	/**
	 * The popular city tabs of a country in a language, or null.
	 */
	public JSONObject getCityTabs(String country, String language) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();

		params.put("country", country);
		params.put("lang", language);

		String response = post("city/tabs", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return new JSONObject(response);
	}

	/**
	 * The airports, an object keyed by airport code, or null.
	 */
	public JSONObject getCityInfo() throws JSONException {
		String response = post("city/info", new HashMap<String, String>());

		if (response == null || response.equals("") || isError(response))
			return null;

		return new JSONObject(response);
	}

	/**
	 * The city labels whose name or code starts with a letter, a JSON array as text, or null.
	 */
	public String getAcCity(String character) {
		Map<String, String> params = new HashMap<String, String>();

		// Sent as given; CityActivity passes a single upper-cased character.
		params.put("character", character);

		String response = post("city/accity", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}
}
