/*
 * Builds the home-screen promo list for a country and currency. The promo JSON and its timestamp
 * come from the "Mainpromo" setting, and PromoApi is called when they are missing or more than six
 * hours old. Each promo's airports are resolved through AirportTable into city and airport names.
 * When fewer than 15 promos result, the promos of one mapped neighbour country are appended. The
 * list is kept in result and redelivered on restart.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.PromoApi;
import com.alsavo.airpaz.common.Airport;
import com.alsavo.airpaz.common.Promo;
import com.alsavo.airpaz.database.AirportTable;
import com.alsavo.airpaz.database.SettingTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoLoader extends AsyncTaskLoader<List> {
	
	private Context context;
	private String countryCode;
	private String currency;
	/**
	 * One fallback country per code. A code not listed here yields null as the country passed to
	 * PromoApi.
	 */
	private Map neighbourCountries = new HashMap();

	private List result;
	
	public PromoLoader(Context context, String countryCode, String currency) {
		super(context);
		
		this.context = context;
		this.countryCode = countryCode;
		this.currency = currency;

		neighbourCountries.put("AU", "NZ");
		neighbourCountries.put("BD", "IN");
		neighbourCountries.put("BN", "MY");
		neighbourCountries.put("CN", "KR");
		neighbourCountries.put("HK", "CN");
		neighbourCountries.put("ID", "MY");
		neighbourCountries.put("IN", "LK");
		neighbourCountries.put("JP", "KR");
		neighbourCountries.put("KH", "TH");
		neighbourCountries.put("KR", "JP");
		neighbourCountries.put("LA", "TH");
		neighbourCountries.put("LK", "IN");
		neighbourCountries.put("MM", "KR");
		neighbourCountries.put("MY", "TH");
		neighbourCountries.put("NZ", "AU");
		neighbourCountries.put("PH", "CN");
		neighbourCountries.put("SG", "MY");
		neighbourCountries.put("TH", "MY");
		neighbourCountries.put("TL", "ID");
		neighbourCountries.put("TW", "CN");
		neighbourCountries.put("VN", "TH");
	}

	/**
	 * Expects "from" and "to" in the form "name - code" and uses the second part as the airport
	 * key. Any failure, such as no " - ", an airport not found or a missing field, ends the loop,
	 * and the promos added before it stay in the list.
	 */
	private void parsePromos(List returnList, JSONArray entries, AirportTable airportDB) {
		try {
			JSONObject entry;
			String[] segFrom;
			String[] segTo;
			Airport orig, dest;
			
			for (int i=0, n=entries.length(); i<n; i++) {
				entry = entries.getJSONObject(i);
				
				segFrom = entry.optString("from").split(" - ");
				segTo = entry.optString("to").split(" - ");
				orig = airportDB.getAirport(segFrom[1]);
				dest = airportDB.getAirport(segTo[1]);
				
				returnList.add(new Promo(orig.getCityName(), dest.getCityName(),
						orig.getAirportName(), dest.getAirportName(), entry.getString("date"),
						entry.getString("curr"), entry.getDouble("total")));
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}
	
	public List fetchPromos() {		
		SettingTable settingDB = new SettingTable(context);
		AirportTable airportDB = new AirportTable(context);

		String[] promoTable = settingDB.getSettingValues("Mainpromo");
		List promoList = new ArrayList();

		Date current = Calendar.getInstance().getTime();
		// Defaults to now, so a cached entry whose timestamp is empty or unparseable counts as
		// fresh and is not refetched.
		Date lastUpdate = new Date();
		
		if (promoTable != null && !promoTable[0].equals("") && !promoTable[1].equals("")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
					Locale.getDefault());
				lastUpdate = sdf.parse(promoTable[1]);
			} catch (ParseException e) {
				e.printStackTrace();
				lastUpdate = current;
			}
		}
		
		// cached promos are refreshed when older than 6 hours
		if (promoTable == null || promoTable[0].equals("") 
				|| ((current.getTime() - lastUpdate.getTime()) / 1000 > 21600)) {
			// The fresh response replaces the array with a single element, and this method does
			// not write it to settings. Age is measured in whole seconds, so 21601 seconds
			// triggers a refetch and 21600 does not.
			promoTable = new String[] {
					new PromoApi().getPromoHome(countryCode, currency)
			};
		}
		
		// A null response skips both lookups, and the list comes back empty.
		if (promoTable[0] != null) {
			try {
				parsePromos(promoList, new JSONArray(promoTable[0]), airportDB);

				// For example, 9 parsed promos trigger the neighbour request, and its promos are
				// appended after the first 9.
				if (promoList.size() < 15) {
					promoTable[0] = new PromoApi().getPromoHome((String) 
							neighbourCountries.get(countryCode), currency);
					
					if (promoTable[0] != null) {
						parsePromos(promoList, new JSONArray(promoTable[0]), airportDB);
					}
				}
			} catch (JSONException e) {
				// A malformed array keeps whatever promos were parsed before the error.
				e.printStackTrace();
			}
		}
		return promoList;
	}
	
	public void setResult(List data) {
		if (isReset()) {
			return;
		}
		result = data;
		
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(List data) {
		setResult(data);
	};

	@Override
	public List loadInBackground() {
		return fetchPromos();
	}

	@Override
	protected void onStartLoading() {
		// fetchPromos never returns null, so after the first delivery a restart only redelivers.
		super.onStartLoading();
		
		if (result != null) {
			setResult(result);
		}
		
		if (result == null) {
			forceLoad();
		}
	}
}
