/*
 * Wraps two deposit endpoints. Each method builds a form of string parameters, posts it through
 * BaseApi.post and screens the reply with isError before using it. No state is kept between calls.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositApi extends BaseApi {
	/**
	 * Null for an error, an empty body or a body that is not a JSON object.
	 */
	public JSONObject getBalance(String token, int memberID, String currency) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		// Numbers go as their decimal text, so member 42 is sent as "42".
		params.put("id", memberID + "");
		params.put("curr", currency);

		String response = post("deposit/balance", params);

		// The null and empty checks come first, so isError is only ever handed a non-empty reply.
		if (response == null || response.equals("") || isError(response))
			return null;

		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns 1 when the server accepts the top-up, else 0.
	 */
	public Integer topUp(String token, int memberID, int amount, String bankCode,
			String accountName, String accountNumber, String currency) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("amount", amount + "");
		params.put("bank", bankCode);
		params.put("accname", accountName);
		params.put("accno", accountNumber);
		params.put("curr", currency);

		String response = post("deposit/topup", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		// Any non-empty reply that isError does not flag counts as accepted, and its body is never
		// read.
		return 1;
	}
}
