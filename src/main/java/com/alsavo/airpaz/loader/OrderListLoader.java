/*
 * Loads a ResultGroup of OrderCardView cards on a background thread. With a list of booking refs,
 * each ref is parsed by ItineraryLoader. Otherwise the order list for the status and page is read
 * from OrdersListTable and refetched from OrderApi when forced, empty or older than two hours.
 * That list is saved back and parsed into Itinerary objects whose flights come from buildFlight.
 * setResult keeps the last result so onStartLoading can redeliver it instead of loading again.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.OrderApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Airport;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.common.ResultGroup;
import com.alsavo.airpaz.database.AirportTable;
import com.alsavo.airpaz.database.OrdersListTable;
import com.alsavo.airpaz.ui.OrderCardView;
import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds order cards either from given booking refs or from the order list for one status and
 * page, which is cached in the orders table and refreshed from the API.
 */
public class OrderListLoader extends AsyncTaskLoader<ResultGroup> {

	/**
	 * The last delivered result. While it is non-null, onStartLoading redelivers it rather than
	 * loading.
	 */
	private ResultGroup result;

	private Airdata appData;
	private Context context;

	private int status, page;
	/**
	 * forceRefresh skips the cache age check, and autoLoad is only passed into the ResultGroup.
	 */
	private boolean forceRefresh, autoLoad;
	
	private List bookingRefs = null;

	public OrderListLoader(Context context, int page, int status, boolean forceRefresh, boolean autoLoad) {
		super(context);
		this.appData = (Airdata) context.getApplicationContext();

		this.status =  status;
		this.context = context;
		this.forceRefresh = forceRefresh;
		this.page = page;
		this.autoLoad = autoLoad;
	}
	
	/**
	 * Setting bookingRefs sends fetchItineraries down the booking-ref branch. Status 4 only
	 * reaches ResultGroup here.
	 */
	public OrderListLoader(Context context, List bookingRefList) {
		super(context);
		this.appData = (Airdata) context.getApplicationContext();

		this.context = context;
		// In this mode page, forceRefresh and autoLoad keep their defaults of 0, false and false.
		this.status = 4;
		this.bookingRefs = bookingRefList;
	}
	
	/**
	 * Slot 0 takes the departure airport and time, slot 1 the arrival. Returns null when data is
	 * null or "ProOpID" or "ProCode" is missing.
	 */
	private Flight buildFlight(JSONObject data, String depTime, String arrTime, String depCode, String arrCode) {
		if (data != null) {
			AirportTable airportDB = new AirportTable(context);
			Flight leg = new Flight();

			try {
				// Both codes are looked up in AirportTable, and the city names shown on the card
				// come from those rows.
				final Airport origApt = airportDB.getAirport(depCode);
				final Airport destApt = airportDB.getAirport(arrCode);

				leg.setAirportName(origApt.getCityName(), 0);
				leg.setAirportName(destApt.getCityName(), 1);
				leg.setAirportCode(depCode, 0);
				leg.setAirportCode(arrCode, 1);

				leg.setDateTime(depTime, 0);
				leg.setDateTime(arrTime, 1);
				// ProOpID fills only the first of setSegment's three text values for slot 0, and
				// the other two stay empty.
				leg.setSegment(data.getString("ProOpID"), "", "", 0);
				leg.setCarrier(data.getString("ProCode"), 0);

				return leg;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 0 is waiting, 1 confirm, 2 complete, and every other status, including 4, is cancel.
	 */
	private String statusName() {
		String name;
		
		if (status == 0) {
			name = "waiting";
		} else if (status == 1) {
			name = "confirm";
		} else if (status == 2) {
			name = "complete";
		} else {
			name = "cancel";
		}
		
		return name;
	}

	public ResultGroup fetchItineraries() {
		ResultGroup records = new ResultGroup(status, autoLoad);
		List itineraryList = new ArrayList();

		if (bookingRefs != null) {
			for (int i=0; i<bookingRefs.size(); i++) {
				// A ref that yields null is logged to Crashlytics and skipped, so the card list
				// can be shorter than bookingRefs.
				Itinerary q = ItineraryLoader.parseItinerary((String) bookingRefs.get(i));
				if (q != null) {
					OrderCardView view = new OrderCardView(context);
					view.setCardData(q);
					itineraryList.add(view);
				} else {
					Crashlytics.log("Iti null :" + (String) bookingRefs.get(i));
				}
			}
		} else {
			OrdersListTable orderListDB = new OrdersListTable(context);
			// A cache row is read by index: element 0 is the response JSON and element 1 is the
			// last-update timestamp.
			String[] orderTable = orderListDB.getOrderList(status, page);
			final String statusFilter =  statusName();
	
			// A missing cache row counts as empty data with no timestamp, which forces a fetch
			// below.
			if (orderTable == null) orderTable = new String[] {"", ""};
	
			Date current = Calendar.getInstance().getTime();
			// An empty timestamp leaves lastUpdate at about the current time, giving an age of
			// zero or just below.
			Date lastUpdate = new Date();
			long difference = 0;
	
			if (orderTable != null && !orderTable[1].equals("")) {
				// The pattern must match how the timestamp is stored. It is parsed in the device's
				// default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
						Locale.getDefault());
				try {
					lastUpdate = sdf.parse(orderTable[1]);
				} catch (ParseException e) {
					e.printStackTrace();
					lastUpdate = current;
				}
			}
			
			// Age in seconds. Over 7200 (two hours) triggers a refresh, and an unparseable
			// timestamp counts as age zero.
			difference = (current.getTime() - lastUpdate.getTime()) / 1000;
			
			// For example, a row saved three hours ago is 10800 seconds old and is refetched. One
			// saved an hour ago, 3600 seconds old, is used from the cache.
			if (forceRefresh || orderTable[0].equals("") || difference > 7200) {
				// The API gets page - 1 while the cache is keyed by page, e.g. a cache
				// key of 3 requests 2.
				orderTable[0] = new OrderApi().getOrderList(appData.getToken(), 
							appData.getMemberId(), statusFilter, page - 1);
	
				if (orderTable[0] == null) {
					// A failed request is stored as "0". That value is skipped below as "no
					// orders" and, being non-empty, is refetched only after two hours or on
					// forceRefresh.
					orderTable[0] = "0";
				}
				// Saved under the same status and page key it was read from, so the next load
				// finds it there.
				orderListDB.saveOrderList(status, page, orderTable[0]);
			}
	
			if (!orderTable[0].equals("") && !orderTable[0].equals("0")) {
				try {
					JSONObject ordersObject = new JSONObject(orderTable[0]);
	
					if (ordersObject != null) {
						// Statuses are lower-cased before the lookup, so "Cancelled" and
						// "CANCELLED" both match.
						List cancelStatusNames = Arrays.asList(
								"bookerror","bookfailed","cancelled","expired","priceinvalid"
							);
	
						JSONObject quote;
						// A response without RcvList yields no cards rather than an error.
						JSONArray bookings = ordersObject.optJSONArray("RcvList");
						
						if (bookings != null) for (int i=0; i<bookings.length(); i++) {
								quote = bookings.getJSONObject(i);
								JSONArray quoteDetail = quote.optJSONArray("FlightDetails");
								
								// A quote without FlightDetails is skipped and produces no card.
								if (quoteDetail != null) {
									// RcvCode and RcvCurr are required. A missing one throws and
									// ends parsing for this and all later quotes.
									final Itinerary card = new Itinerary(quote.getString("RcvCode"), "", 
											quote.getString("RcvCurr"), true, true);
									boolean quoteCancelled = false;
	
									// A quote counts as cancelled only if every leg's status is in
									// the cancel list. The first live leg clears the flag and
									// stops, and an empty detail array leaves it false.
									for (int j=0; j<quoteDetail.length(); j++) {
										JSONObject leg = quoteDetail.getJSONObject(j);
	
										if (cancelStatusNames.contains(leg.getString("OrdStatus").toLowerCase())) {
											quoteCancelled = true;
										} else {
											quoteCancelled = false;
											break;
										}
									}
	
									for (int k=0; k<quoteDetail.length(); k++) {
										JSONObject leg = quoteDetail.getJSONObject(k);
										final JSONObject depFlight = leg.optJSONObject("DptFlight");
										final JSONObject retFlight = leg.optJSONObject("RtnFlight");
	
										// A fully cancelled quote sums all legs. Otherwise only
										// live legs count, e.g. legs of 100 (confirmed) and 80
										// (cancelled) total 100.
										if (quoteCancelled || !cancelStatusNames.contains(leg.getString("OrdStatus").toLowerCase())) {
											// OrdSellValue goes through BigDecimal.valueOf, so
											// 100.5 adds exactly 100.5 to the card total.
											final BigDecimal value = BigDecimal.valueOf(leg.getDouble("OrdSellValue"));
											card.addTotal(value);
										}
	
										// With a transit flight the leg becomes two flights:
										// origin to transit, then transit to destination, each
										// with its own transit times.
										if (leg.optJSONObject("DptTrsFlight") == null) {
											// Every detail is expected to carry DptFlight, whose
											// ProFrom and ProTo give the airport codes.
											card.addFlight(buildFlight(depFlight, leg.getString("OrdDptDprDateTime"),
												leg.getString("OrdDptArrDateTime"), 
												depFlight.getString("ProFrom"),
												depFlight.getString("ProTo")));
										} else {
											// For example, CGK to DPS via SUB becomes CGK to SUB,
											// timed by OrdDptDprDateTime and OrdDptTrsArrDateTime,
											// then SUB to DPS, timed by OrdDptTrsDprDateTime and
											// OrdDptArrDateTime.
											card.addFlight(buildFlight(depFlight, leg.getString("OrdDptDprDateTime"),
												leg.getString("OrdDptTrsArrDateTime"), 
												depFlight.getString("ProFrom"), 
												depFlight.getString("ProTransit")));
											card.addFlight(buildFlight(leg.optJSONObject("DptTrsFlight"), 
												leg.getString("OrdDptTrsDprDateTime"),
												leg.getString("OrdDptArrDateTime"),
												depFlight.getString("ProTransit"),
												depFlight.getString("ProTo")));
										}
	
										if (leg.optJSONObject("RtnTrsFlight") == null) {
											// The return side is added only when a return flight
											// exists.
											if (retFlight != null) {
											card.addFlight(buildFlight(retFlight, leg.getString("OrdRtnDprDateTime"),
												leg.getString("OrdRtnArrDateTime"), 
												retFlight.getString("ProFrom"),
												retFlight.getString("ProTo")));
											}
										} else {
											// Return transit mirrors the departure split, using
											// the Rtn time keys and retFlight's ProTransit.
											card.addFlight(buildFlight(retFlight, leg.getString("OrdRtnDprDateTime"),
												leg.getString("OrdRtnTrsArrDateTime"), 
												retFlight.getString("ProFrom"), 
												retFlight.getString("ProTransit")));
											card.addFlight(buildFlight(leg.optJSONObject("RtnTrsFlight"), 
												leg.getString("OrdRtnTrsDprDateTime"),
												leg.getString("OrdRtnArrDateTime"),
												retFlight.getString("ProTransit"),
												retFlight.getString("ProTo")));
										}
									}
									// getJSONArray throws when "PsgList" is missing, and the catch
									// below then abandons all remaining quotes.
									JSONArray passList = quote.getJSONArray("PsgList");
									if (passList != null) {
										for (int m=0; m<passList.length(); m++) {
											card.addPassenger(Contact.fromJson(
													passList.getJSONObject(m), true));
										}
									}
									// A card is added only after all its flights and passengers
									// parsed, so an exception partway through a quote adds nothing
									// for that quote.
									OrderCardView view = new OrderCardView(context);
									view.setCardData(card);
									itineraryList.add(view);
								}
							}
						}
					} catch (JSONException e) {
						// Any JSON error stops processing, but cards built before it are still
						// returned.
						e.printStackTrace();
					}
			}
		}				
		
		// Items are set even when the list is empty, so this method always returns a ResultGroup,
		// never null.
		records.setItems(itineraryList);
		return records;
	}

	public void setResult(ResultGroup rs) {
		// A result that arrives after reset is dropped and not stored.
		if (isReset()) {
			return;
		}
		result = rs;
		
		// While stopped the result is only stored, and onStartLoading hands it over later.
		if (isStarted()) {
			super.deliverResult(result);
		}
	}
	
	@Override
	public void deliverResult(ResultGroup data) {
		// Every delivery goes through setResult, so the reset check and the caching always apply.
		setResult(data);
	};

	@Override
	public ResultGroup loadInBackground() {
		return fetchItineraries();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		// A cached result is redelivered, and a background load is forced only when none exists.
		// forceRefresh plays no part in this choice.
		if (result != null) {
			setResult(result);
		}
		
		if (result == null) {
			forceLoad();
		}
	}
}
