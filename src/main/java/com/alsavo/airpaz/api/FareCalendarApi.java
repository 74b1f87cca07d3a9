/*
 * Requests twelve months of fares for a route, one-stop flights included, and turns the reply's
 * "depart" and "return" objects into FareCalendar instances built with 0 and 1. getFareCalendar
 * sends the query and checks the reply, and parseFareCalendar copies each entry into a calendar.
 */
package com.alsavo.airpaz.api;

import com.alsavo.airpaz.common.FareCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FareCalendarApi extends BaseApi {
	/**
	 * Every key is stored with its value parsed as a float, and a value that is missing or not
	 * numeric is logged and skipped. Example: {"a":"120.5","b":"n/a"} yields one fare of 120.5.
	 */
	private FareCalendar parseFareCalendar(JSONObject fares, int direction) {
		FareCalendar fareCalendar = new FareCalendar(direction);
		
		Iterator<String> keys = fares.keys();

		while( keys.hasNext() ){
		    String key = keys.next();
		    
		    try {
		    	fareCalendar.putFare(key, Float.parseFloat(fares.getString(key)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return fareCalendar;
	}
	
	public List getFareCalendar(String tripType, String from, String to, String dptDate,
			String rtnDate, String curr) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("tripType", tripType);
		params.put("from", from);
		params.put("to", to);
		params.put("dptDate", dptDate);
		params.put("rtnDate", rtnDate);
		params.put("curr", curr);
		params.put("incOnestop", "1");
		params.put("rangeMonth", "12");

		String response = post("farecalendar/fare", params);

		if (response == null || response.equals("") || isError(response)) {
			return null;
		}

		try {
			List fareCals = new ArrayList();
			
			JSONObject responseObj = new JSONObject(response);
			JSONObject fareCal = responseObj.getJSONObject("fare_cal");
			
			// The server sends "[]" when there are no departure fares, so the string form is
			// tested before getJSONObject is tried. That case returns null, as do error, empty or
			// malformed replies.
			if (!fareCal.getString("depart").trim().equals("[]")) {
				fareCals.add(parseFareCalendar(fareCal.getJSONObject("depart"), 0));
				
				// Only the exact string "round-trip" adds the return leg. No return fares come back as
				// an empty array too, and give an empty return calendar.
				if (tripType.equals("round-trip")) {
					fareCals.add(fareCal.getString("return").trim().equals("[]") ? new FareCalendar(1)
							: parseFareCalendar(fareCal.getJSONObject("return"), 1));
				}
				
				return fareCals;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
