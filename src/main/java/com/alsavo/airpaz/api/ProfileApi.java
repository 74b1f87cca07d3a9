/*
 * Changes a member's password, edits profile fields and reads the profile, each authenticated by
 * token and member id. Writes return 1 for success and 0 for failure. getProfile returns the
 * parsed JSON object, or null for an error, empty or malformed reply.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi extends BaseApi {
	public Integer changePassword(String oldPass, String newPass, String token,
			int memberID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("oldpass", oldPass);
		params.put("newpass", newPass);

		String response = post("profile/pass", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	// Return 1 if success else return 0
	public Integer editProfile(String firstName, String lastName, String phone,
			String countryName, String title, String displayLang,
			String cityValue, String nationality, String timeZoneID,
			String timezoneValue, String mToken, int mID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", mToken);
		params.put("id", mID + "");
		params.put("firstname", firstName);
		// An empty last name is sent as the first name. lastName and title must not be null, since
		// equals and toUpperCase are called on them.
		if (lastName.equals(""))
			params.put("lastname", firstName);
		else
			params.put("lastname", lastName);
		params.put("mobile", phone);
		params.put("country", countryName);
		params.put("title", title.toUpperCase());
		params.put("lang", displayLang);
		params.put("city", cityValue);
		params.put("nationality", nationality);
		// timeZoneID goes under "timezone" and timezoneValue under "zone".
		params.put("timezone", timeZoneID);
		params.put("zone", timezoneValue);

		String response = post("profile/edit", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	public JSONObject getProfile(String token, int memberID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");

		String response = post("profile/view", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
