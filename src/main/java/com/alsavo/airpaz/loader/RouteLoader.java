/*
 * Loads promotional routes from an origin airport on a background thread. It finds the origin's
 * country in the local airport table, fetches promo flights for it, and turns each item into a
 * FlightSchedule with both airport names and dash-formatted dates. The list is cached so a
 * restarted loader redelivers it instead of fetching again.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.PromoApi;
import com.alsavo.airpaz.common.Airport;
import com.alsavo.airpaz.common.FlightSchedule;
import com.alsavo.airpaz.database.AirportTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteLoader extends AsyncTaskLoader {
	private List routes;
	private String origin;
	private String currency;
	private String date;
	
	public RouteLoader(Context context, String origin, String currency, String date) {
		super(context);
		this.origin = origin;
		this.currency = currency;
		// restore the leading zero of a five-digit date
		if (date.length() == 5) {
			this.date = "0" + date;
		}
		else {
			this.date = date;
		}
	}
	
	/**
	 * Never returns null: an unknown origin or a null API result gives an empty list.
	 */
	public List loadRoutes() {
		List data = new ArrayList();
		PromoApi api = new PromoApi();
		AirportTable airportTable = new AirportTable(getContext());
		Airport airport = airportTable.getAirport(origin);
		if (airport != null) {
			JSONArray result = api.getPromoFlights(airport.getCountryCode(), origin, currency, date);
			if (result != null) {
				JSONObject item;
				for (int i = 0; i < result.length(); i++) {
					try {
						item = result.getJSONObject(i);
						// "from" and "to" must read "text - CODE". A missing code or unknown
						// airport throws, and the catch skips only that item.
						String[] depart = item.getString("from").split(" - ");
						String[] arrive = item.getString("to").split(" - ");
						Airport departAirport = airportTable.getAirport(depart[1]);
						Airport arriveAirport = airportTable.getAirport(arrive[1]);
						FlightSchedule entry = new FlightSchedule(departAirport.getName(),
								item.getString("from"),
								item.getDouble("total"),
								item.getString("airlines"),
								item.getString("to"), arriveAirport.getName());
						JSONArray list = item.getJSONArray("list");
						if (list != null) {
							for (int j = 0; j < list.length(); j++) {
								String date = list.getJSONObject(j).getString("key");
								// Takes the key's first eight characters and inserts dashes after
								// the second and fourth, so "12345678xx" gives "12-34-5678". A
								// shorter key drops the whole entry.
								String displayDate = date.substring(0, 8);
								entry.addDate(displayDate.substring(0, 2) + "-" + displayDate.substring(2, 4) + "-"
										+ displayDate.substring(4));
							}
						}
						data.add(entry);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}
	
	public void setRoutes(List data) {
		// Same caching as InitLoader: ignored after reset, stored always, delivered only while
		// started.
		if (isReset()) {
			return;
		}
		routes = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(Object data) {
		setRoutes((List)data);
	}
	
	@Override
	public Object loadInBackground() {
		return loadRoutes();
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (routes != null) {
			setRoutes(routes);
		}
		if (routes == null) {
			forceLoad();
		}
	}
}
