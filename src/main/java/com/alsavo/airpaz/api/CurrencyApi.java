/*
 * Fetches the currency rate list with an empty POST and returns the body text, or null for an
 * empty reply or an error envelope.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;

public class CurrencyApi extends BaseApi {
	/**
	 * The raw currency and rate list, or null.
	 */
	public String getRateList() {
		String response = post("currency/rates", new HashMap<String, String>());

		if (response == null || response.equals("") || isError(response))
			return null;

		return response;
	}
}
