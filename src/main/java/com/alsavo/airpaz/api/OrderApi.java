/*
 * Fetches one page of a member's orders filtered by status and returns the raw reply, or null for
 * an error or empty reply.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

public class OrderApi extends BaseApi {
	public String getOrderList(String token, int memberID, String status,
			int pageNum) {
		Map<String, String> params = new HashMap<String, String>();
		
		final int ORDERS_PER_PAGE = 20;

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("status", status);
		// Pages are zero-based: page 2 gives offset 40 with 20 rows. The call waits up to 20
		// seconds (20 * 1000 ms).
		params.put("offset", ORDERS_PER_PAGE * pageNum + "");
		params.put("rows_per_page", ORDERS_PER_PAGE + "");

		String response = postWithTimeout("orders/ordlist", params, 20 * 1000);

		if (isError(response) || response.equals(""))
			return null;
		
		return response;
	}
}
