/*
 * Builds the query for a live fare crawl and posts it, returning the raw reply.
 */
package com.alsavo.airpaz.api;

import java.util.HashMap;
import java.util.Map;

public class LiveCrawlApi extends BaseApi {
	public String getLiveCrawl(String tripType, String originCode,
			String destinCode, String fdate,
			String edate, int adultCount,
			int childrenCount, int infantsCount, String currency,
			String countryCode) {
		String url = "";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("from", originCode);
		params.put("to", destinCode);
		params.put("dptDate", fdate);
		params.put("adult", adultCount + "");
		params.put("child", childrenCount + "");
		params.put("infant", infantsCount + "");
		params.put("curr", currency);
		params.put("cn", countryCode);
		
		// tripType is a numeric string, and a non-numeric value throws NumberFormatException. "0"
		// selects the departure endpoint. Any other value with an end date selects the return
		// endpoint and swaps origin and destination, so the return leg is searched.
		if (Integer.parseInt(tripType) == 0) {
			params.put("from", originCode);
			params.put("to", destinCode);
			url = "livecrawl/dptflight";
		} else {
			if (edate != null) {
				params.put("from", destinCode);
				params.put("to", originCode);
				params.put("rtnDate", edate);

				url = "livecrawl/rtnflight";
			}
		}
		
		return post(url, params);
	}
}
