/*
 * Reads promotions for a country and currency. The home promos come back as the raw reply string,
 * and the promo flights for a city and month as a JSON array.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoApi extends BaseApi {
	public String getPromoHome(String countryCode, String currency) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("country", countryCode);
		params.put("curr", currency);

		String response = post("promo/home", params);

		if (isError(response) || response.equals(""))
			return null;
		
		return response;
	}
	
	public JSONArray getPromoFlights(String countryCode, String cityId,
			String currency, String startDateYear) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("country", countryCode);
		params.put("city", cityId);
		params.put("curr", currency);
		params.put("monthYear", startDateYear);
		
		String response = post("promo/flight", params);
		
		// A reply of "[]" means no promos and gives null. Otherwise the reply is an object keyed
		// by city id, and the array under cityId is returned. A missing key or bad JSON is logged
		// and also gives null.
		if (isError(response) || response.equals("") || response.trim().equals("[]"))
			return null;
		
		JSONArray promoFlights = null;
		
		try {
			JSONObject promo = new JSONObject(response);
			promoFlights = promo.getJSONArray(cityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return promoFlights;
	}
}
