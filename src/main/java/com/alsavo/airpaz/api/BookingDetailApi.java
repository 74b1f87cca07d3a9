/*
 * Fetches a booking and e-mails its itinerary. The public sendEmail overloads differ only in
 * whether the token and member id are added first. The shared private sendEmail then appends the
 * code, target, action and e-mail and posts them.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

public class BookingDetailApi extends BaseApi {
	/**
	 * The booking as raw JSON text; null on error, so the caller falls back to its stored copy.
	 * Guests send memberId -1 and the booking's e-mail.
	 */
	public String getDetail(String code, String token, int agent, int memberId, String email) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("code", code);
		params.put("token", token);
		params.put("agent", agent + "");
		// The id is always sent, even when it is -1.
		params.put("id", memberId + "");
		params.put("email", email);

		String response = post("booking/detail", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}

	/**
	 * Sends the itinerary ("complete" or "checkin") to actionValue; returns 1 on success, else 0.
	 */
	public Integer sendEmail(String code, String actionValue, String action, String email,
			String token, int memberId) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberId + "");

		return sendEmail(params, code, actionValue, action, email);
	}

	public Integer sendEmail(String code, String actionValue, String action, String email) {
		// This form posts without token or id.
		return sendEmail(new HashMap<String, String>(), code, actionValue, action, email);
	}

	private Integer sendEmail(Map<String, String> params, String code, String actionValue,
			String action, String email) {
		params.put("code", code);
		params.put("actionvalue", actionValue);
		params.put("action", action);
		params.put("email", email);

		String response = post("booking/email", params);

		// Any failure, including no connection, gives 0; the body of a success is not read.
		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}
}
