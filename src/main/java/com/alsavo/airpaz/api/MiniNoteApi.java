/*
 * Fetches the mini note by GET and parses it as a JSON object. It returns null when the reply is
 * an error, empty or not valid JSON.
 */
package com.alsavo.airpaz.api;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniNoteApi extends BaseApi {
	public JSONObject getMiniNote() {
		String response = get("mininote/get");

		if (isError(response) || response.equals(""))
			return null;

		JSONObject msgs = null;
		try {
			msgs = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msgs;
	}
}
