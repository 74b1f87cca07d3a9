/*
 * Fills flights with fares taken from JSON search responses and applies the first matching
 * promotion rule to each. parseSearchResult reads the records of the first flight group: a record
 * that matches an existing flight of the requested class updates that flight, and each unmatched
 * record with a known airline becomes a new Flight. applyFareToFlight does the same for one leg of
 * the flight at a given index. Both paths fill fares through applyFareEntry and applyFare and then
 * run applyFareRules, so rules must be added with addRule before parsing if they are to take
 * effect. sortFlights and parseSearchResult are synchronized on this object because both change
 * the shared flights list.
 */
package com.alsavo.airpaz.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alsavo.airpaz.database.AirlineTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one search's airports, flights, airlines and promotion rules; searchType picks which side
 * of each PromoRule is read.
 */
public class FlightSearchResult {

	private int searchType;

	private List airports;

	private List flights;
	/**
	 * Written only by putFlights and read only through getFlightsByKey.
	 */
	private Map flightsByKey;
	private List rules;
	/**
	 * Airline names kept unique by addAirline; inside parseSearchResult a local AirlineTable of
	 * the same name hides this field.
	 */
	private List airlines;

	public FlightSearchResult(int searchType) {
		this.searchType = searchType;
		airports = new ArrayList();
		flightsByKey = new HashMap();
		flights = new ArrayList();
		airlines = new ArrayList();
		rules = new ArrayList();
	}

	/**
	 * Sets leg i's fare currency from the record, converts that leg's fares with the rate from
	 * that currency to the display currency, marks the flight one-stop and selected, then
	 * recomputes totals. A missing "currency" key throws before anything is set, and the exception
	 * is only printed.
	 */
	private void applyFare(Flight flight, int i, Airdata airdata,
			JSONObject flightObject) {
		try {
			flight.setFareCurrency(flightObject.getString("currency"), i);
			flight.computeScaledFares(airdata.getRate(flight.getFareCurrency(i),
					airdata.getCurrencyCode()), i, airdata.getCurrency());
			flight.setCurrencyCode(airdata.getCurrencyCode());
			flight.setOneStop(true);
			flight.setSelected(true);
			flight.computeTotalFares(airdata.getCurrency());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rules are tried in insertion order. The first one that passes every filter sets the promo id
	 * and the adjustments, then returns, so later rules are never tried. Null or empty
	 * airline, code and currency fields act as wildcards. Origin and destination must always match
	 * exactly.
	 */
	private void applyFareRules(Flight flight, Airdata airdata) {
		// With no rules the flight keeps whatever promo id and adjustments it already has.
		if (rules.size() <= 0)
			return;

		String currency = airdata.getCurrencyCode();
		boolean valid = false;
		for (int i = 0; i < rules.size(); i++) {
			PromoRule rule = (PromoRule) rules.get(i);
			String airline = rule.getAirlineId(searchType);
			String flightNo = rule.getCode(searchType);
			String returnFlightNo = rule.getTrsCode(searchType);
			String ruleCurrency = rule.getCurrency(searchType);
			double percentValue = rule.getPercentValue(searchType);
			double fixedValue = rule.getFixedValue(searchType);
			int operator = rule.getOperator(searchType);
			double minPrice = rule.getMinPrice(searchType);
			double maxPrice = rule.getMaxPrice(searchType);

			// Each rule starts valid; a failed filter clears the flag and continue moves to the
			// next rule.
			valid = true;
			
			// Substring test, so a rule airline "AB" passes carrier "AB12".
			if (airline != null && !airline.equals("")) {
				if (!flight.getCarrier(0).contains(airline)) {
					valid = false;
					continue;
				}
			}
			if (flightNo != null && !flightNo.equals("")) {
				// Unlike the airline check, this needs carrier 0 to equal the rule code exactly.
				if (!flight.getCarrier(0).equals(flightNo)) {
					valid = false;
					continue;
				}
			}
			if (ruleCurrency != null && !ruleCurrency.equals("")) {
				if (!ruleCurrency.equals(currency)) {
					valid = false;
					continue;
				}
			}
			// Checked only when trip type is not 1; then trip type must be 2 and carrier 1 must
			// equal the rule's return code, so any other trip type fails the rule.
			if ((returnFlightNo != null && !returnFlightNo.equals("")) &&
					flight.getTripType() != 1) {
				if (flight.getTripType() != 2 || !flight.getCarrier(1).equals(returnFlightNo)) {
					valid = false;
					continue;
				}
			}
			if (!flight.getOriginAirport().getCode().equals(
					rule.getCityFrom())) {
				valid = false;
				continue;
			}

			if (!flight.getDestinationAirport().getCode().equals(
					rule.getCityTo())) {
				valid = false;
				continue;
			}

			// Apply Minimum Price
			BigDecimal minPriceValue = BigDecimal.valueOf(minPrice);
			// A price strictly below minPrice fails the rule; a minPrice of 0 lets any
			// non-negative price through.
			if (flight.calculatePrice(0, false).compareTo(minPriceValue) == -1) {
				valid = false;
			}

			// Apply Maximum Price
			if (valid && maxPrice > 0) {
				// A maxPrice of 0 or less skips this check. When the price equals the maximum,
				// operators 1 and 2 fail; when it is above, every operator except 2 fails; when it
				// is below, only operators 1, 3 and 5 pass. Example: operator 2 with price 120 and
				// maximum 100 gives compareResult 1 and the rule stays valid.
				int compareResult = flight.calculatePrice(0, false).compareTo(
						BigDecimal.valueOf(maxPrice));
				if ((compareResult == 0 && (operator == 2 || operator == 1))
						|| (compareResult == 1 && operator != 2)
						|| (compareResult == -1
								&& operator != 5
								&& operator != 3 && operator != 1)) {
					valid = false;
				}
			}

			// no invalidation, apply current rule
			if (valid) {
				// only the first matching rule is applied
				flight.setPromoId(rule.getPromoId());
				// A no-conversion rule only marks tax as included; otherwise a non-zero conversion
				// value becomes the discount amount and isConvPercentage is passed to
				// setAvailable.
				if (rule.isNoConversion()) {
					flight.setTaxIncluded(true);
				} else {
					if (rule.getConvValue().compareTo(BigDecimal.ZERO) != 0) {
						flight.setDiscountAmount(rule.getConvValue());
						flight.setAvailable(rule.isConvPercentage());
					}
				}

				// Both stay zero when the rule type is not 0, 1 or 2.
				BigDecimal adjustment = (BigDecimal.ZERO), adjustment2 = BigDecimal.ZERO;

				switch (rule.getType(searchType)) {
				// 'Discount %'
				case 0: {
					// Percent of each indexed price: price 200 with percentValue 10 gives 20.
					// divide has no MathContext, but dividing by 100 always gives a terminating
					// decimal, so it cannot throw.
					adjustment = flight.calculatePrice(0, false).multiply(
							BigDecimal.valueOf(percentValue)).divide(
							BigDecimal.valueOf(100));
					adjustment2 = flight.calculatePrice(1, false).multiply(
							BigDecimal.valueOf(percentValue)).divide(
							BigDecimal.valueOf(100));
				}
					break;
				case 1: {
					// Type 1 uses the whole price at each index as the adjustment.
					adjustment = flight.calculatePrice(0, false);
					adjustment2 = flight.calculatePrice(1, false);
				}
					break;

				// 'Fixed Amount'
				case 2: {
					// A zero or negative fixedValue is used as its absolute value, so -15 gives
					// 15; a positive one gives price minus value, so 200 and 30 give 170.
					if (fixedValue <= 0) {
						adjustment = BigDecimal.valueOf(-1 * fixedValue);
						adjustment2 = BigDecimal.valueOf(-1 * fixedValue);
					} else {
						adjustment = flight.calculatePrice(0, false).subtract(BigDecimal
								.valueOf(fixedValue));
						adjustment2 = flight.calculatePrice(1, false).subtract(BigDecimal
								.valueOf(fixedValue));
					}
				}
					break;
				}

				// Rounds up toward positive infinity to the scale from getCurrency().getDecimals().
				// Example: 12.341 at scale 2 gives 12.35.
				BigDecimal scaledAdjustment = adjustment.setScale(airdata
						.getCurrency().getDecimals(), BigDecimal.ROUND_CEILING);
				BigDecimal scaledAdjustment2 = adjustment2.setScale(airdata
						.getCurrency().getDecimals(), BigDecimal.ROUND_CEILING);

				// Indexes 0 and 1 match the calculatePrice indexes the two adjustments were
				// computed from.
				flight.setAdjustment(scaledAdjustment, 0);
				flight.setAdjustment(scaledAdjustment2, 1);

				return;
			}
		}

	}

	/**
	 * Matches a whole-itinerary record by both carriers and by leg time (0, 1) against
	 * arrival_time1. The detail must be "Direct" or "Transit".
	 */
	private boolean matchesFlight(Flight flight, JSONObject flightObject) {
		return matchesLeg(flight, flightObject, -1);
	}

	/**
	 * Type -1 matches the whole flight. Type 0 matches leg 0, and any other type matches leg 1
	 * using the swapped leg times. Per-leg matches require detail "Direct". A missing key is
	 * printed and gives false.
	 */
	private boolean matchesLeg(Flight flight, JSONObject flightObject, int type) {
		try {
			if (type == -1) {
				if (flight.getCarrier(0).equals(
						flightObject.getString("flight_code"))
						&& flight.getCarrier(1).equals(
								flightObject.getString("transit_flight_code"))
						&& flight
								.getLegTime(0, 1)
								.equals(flightObject.getString("arrival_time1"))
						&& (flightObject.getString("detail").equals("Direct") || flightObject
								.getString("detail").equals("Transit"))) {
					return true;
				}
			} else {
				String departureString, arrivalString;
				if (type == 0) {
					departureString = flight.getLegTime(0, 0);
					arrivalString = flight.getLegTime(1, 1);
				} else {
					departureString = flight.getLegTime(1, 0);
					arrivalString = flight.getLegTime(0, 1);
				}
				if (flight.getCarrier(type).equals(
						flightObject.getString("flight_code"))
						&& departureString.equals(flightObject
								.getString("depart_time1"))
						&& arrivalString.equals(flightObject
								.getString("arrival_time1"))
						&& flightObject.getString("detail").equals("Direct")) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Linear search in insertion order; returns the first rule with this promo id, or null when
	 * none has it or the list is empty.
	 */
	public PromoRule getRuleById(int id) {
		if (rules.size() > 0) {
			for (int i = 0; i < rules.size(); i++) {
				if (((PromoRule) rules.get(i)).getPromoId() == id)
					return (PromoRule) rules.get(i);
			}
		}
		return null;
	}

	public List getAirlines() {
		return airlines;
	}

	/**
	 * Touches only flights of trip type 3: both fare slots are reconverted to the current display
	 * currency and totals are recomputed. The key is rebuilt as "ONESTOP" followed by both
	 * carriers and getLegTime(0, 1), so carriers "AB1" and "CD2" with time "10:00" give
	 * "ONESTOPAB1CD210:00". A JSONException stops the loop and leaves later flights unconverted.
	 */
	public void updateOneStopFares(Airdata airdata) {
		try {
			for (int i = 0; i < flights.size(); i++) {
				if (((Flight) (flights.get(i))).getTripType() != 3)
					continue;

				((Flight) (flights.get(i))).computeScaledFares(airdata.getRate(
						((Flight) (flights.get(i))).getFareCurrency(0),
						airdata.getCurrencyCode()), 0, airdata.getCurrency());

				((Flight) (flights.get(i))).computeScaledFares(airdata.getRate(
						((Flight) (flights.get(i))).getFareCurrency(1),
						airdata.getCurrencyCode()), 1, airdata.getCurrency());

				((Flight) (flights.get(i))).setFlightKey("ONESTOP" +
						((Flight) (flights.get(i))).getCarrier(0) +
						((Flight) (flights.get(i))).getCarrier(1) +
						((Flight) (flights.get(i))).getLegTime(0, 1));
				((Flight) (flights.get(i))).setCurrencyCode(airdata.getCurrencyCode());
				((Flight) (flights.get(i))).computeTotalFares(airdata.getCurrency());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addAirport(Airport airport) {
		airports.add(airport);
	}

	public void addFlight(Flight flight) {
		flights.add(flight);
	}

	// Fare entries
	public void applyFareEntry(Flight flight, int type, JSONObject flightObject) {
		try {
			// The key's last character picks the adult (A), child (C) or infant (I) slot, and any
			// other ending is ignored. A slot is filled only while its fare class is still empty,
			// so the first matching fare entry wins and later ones for the same slot are skipped.
			String key = flightObject.getString("key");
			JSONObject value = flightObject.getJSONObject("value");
			// An empty key makes substring throw StringIndexOutOfBoundsException, which the
			// JSONException handler below does not catch.
			String keyPostfix = key.substring(key.length() - 1);

			if (keyPostfix.equals("A")
					&& flight.getFareClass(type, 0).equals("")) {

				// Insurance, class and supplier_id use the same keys for every passenger type;
				// only the fare parts carry the type suffix.
				flight.setFareValues(type, 0,
						value.getString("price_adult"),
						value.getString("tax_adult"),
						value.getString("fuel_adult"),
						value.getString("service_adult"),
						value.getString("other_adult"),
						value.getString("insurance"),
						value.getString("class"),
						value.getString("supplier_id"));
			} else if (keyPostfix.equals("C")
					&& flight.getFareClass(type, 1).equals("")) {

				flight.setFareValues(type, 1,
						value.getString("price_child"),
						value.getString("tax_child"),
						value.getString("fuel_child"),
						value.getString("service_child"),
						value.getString("other_child"),
						value.getString("insurance"),
						value.getString("class"),
						value.getString("supplier_id"));
			} else if (keyPostfix.equals("I")
					&& flight.getFareClass(type, 2).equals("")) {

				flight.setFareValues(type, 2,
						value.getString("price_infant"),
						value.getString("tax_infant"),
						value.getString("fuel_infant"),
						value.getString("service_infant"),
						value.getString("other_infant"),
						value.getString("insurance"),
						value.getString("class"),
						value.getString("supplier_id"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips a rule already present by equals; insertion order decides which rule applyFareRules
	 * tries first.
	 */
	public void addRule(PromoRule rule) {
		if (!rules.contains(rule))
			rules.add(rule);
	}

	public void addAirline(String air) {
		if (!airlines.contains(air)) {
			airlines.add(air);
		}
	}

	/**
	 * Works in two passes over the records. The first pass gives each record to the first existing
	 * flight whose class 0 equals airlineClass and that matchesFlight accepts, sets that flight's
	 * fares, ranking, key, times and promotion, and remembers the record index. The second pass
	 * builds a new flight for each record not remembered. A JSONException aborts the rest of the
	 * parse but keeps any flights already changed or added.
	 */
	public synchronized void parseSearchResult(String airportFrom,
			String airportTo, String airlineClass, JSONObject returnObject,
			Airdata airdata) {

		try {
			List parsedFlights = new ArrayList();
			JSONObject result = returnObject.getJSONObject("result");
			// This local table hides the airlines field for the rest of the method.
			AirlineTable airlines = new AirlineTable(airdata);
			int order;
			// A missing or null "order" leaves -1, and then no ranking is set on any flight.
			if (!returnObject.isNull("order"))
				order = returnObject.getInt("order");
			else
				order = -1;
			// Only element 0 of the "flight" array is read; its key joined with a record's
			// flight_code picks that record's fare entries by substring.
			String flightKey = result.getJSONArray("flight").getJSONObject(0)
					.getString("key");
			JSONArray fareArray = result.getJSONArray("fare");
			JSONArray flightArray = result.getJSONArray("flight")
					.getJSONObject(0).getJSONArray("value");
			for (int i = 0; i < flightArray.length(); i++) {
				JSONObject flightObject = flightArray.getJSONObject(i);

				for (int n = 0; n < flights.size(); n++) {
					Flight flight = (Flight) flights.get(n);

					if (!(flight.getClassName(0).equals(airlineClass) && matchesFlight(
							flight, flightObject)))
						continue;

					// Assign fares
					for (int j = 0; j < fareArray.length(); j++) {
						JSONObject fareObject = fareArray.getJSONObject(j);
						if (fareObject.getString("key").contains(
								flightKey + flightObject.getString("flight_code")))
							applyFareEntry(flight, 0, fareObject);
					}

					applyFare(flight, 0, airdata, flightObject);

					// Apply Ranking
					if (order != -1)
						flight.setSelectedIndex(order);

					// Assign flight key
					flight.setFlightKey(airportFrom + airportTo
							+ flight.getCarrier(0) + flight.getCarrier(1)
							+ flight.getLegTime(0, 1));

					flight.setReturnRoute(
							flightObject.getString("depart_date1"),
							flightObject.getString("depart_time1")
						);
					flight.setRoute(
							flightObject.getString("arrival_date1"),
							flightObject.getString("arrival_time1")
					);

					// Apply Fare Promotion Rules
					this.applyFareRules(flight, airdata);

					// The index is autoboxed to an Integer, so the contains check in the second
					// pass finds it; break means one record updates at most one flight.
					parsedFlights.add(i);
					break;
				}
			}

			for (int i = 0; i < flightArray.length(); i++) {
				if (!parsedFlights.contains(i)) {
					Flight flight = new Flight(1);

					JSONObject flightObject = flightArray.getJSONObject(i);

					FareRule airline = airlines.getAirlineByName(flightObject
							.getString("airlines"));

					// Records whose airline name the table does not know get no flight.
					if (airline == null)
						continue;

					// Assign departure and arrival from the matching airports
					for (int j = 0; j < airports.size(); j++) {

						// Origin comes from the airport whose code equals airportFrom and
						// destination from the one equal to airportTo; if either code is not in
						// airports, that setter is never called.
						if (airportFrom.equals(((Airport) airports.get(j)).getCode())) {
							flight.setOriginRoute(flightObject.getString("depart_date1"),
									flightObject.getString("depart_time1"),
									((Airport) airports.get(j)).getCode());
						} else if (airportTo.equals(((Airport) airports.get(j))
								.getCode())) {
							flight.setRouteWithDestination(flightObject.getString("arrival_date1"),
									flightObject.getString("arrival_time1"),
									((Airport) airports.get(j)).getCode());
						}

					}
					// Assign fares
					for (int j = 0; j < fareArray.length(); j++) {
						JSONObject fareObject = fareArray.getJSONObject(j);
						if (fareObject.getString("key").contains(
								flightKey + flightObject.getString("flight_code")))
							applyFareEntry(flight, 0, fareObject);
					}

					// Assign General Flight Information
					flight.setDuration(flightObject.getString("duration"));
					flight.setRouteAirports(flightObject.getString("transit"),
							flightObject.getString("transit_depart_date"),
							flightObject.getString("transit_depart_time"),
							flightObject.getString("transit_arrival_date"),
							flightObject.getString("transit_arrival_time")
						);
					flight.setSegment(flightObject.getString("airlines"),
							airlineClass, airline.getValue(), 0);
					// Both carriers are set before the flight key below, which joins airportFrom,
					// airportTo, both carriers and getLegTime(0, 1); for example "AAA", "BBB",
					// "AB1", "CD2" and "10:00" give "AAABBBAB1CD210:00".
					flight.setCarrier(flightObject.getString("flight_code"), 0);
					flight.setCarrier(
							flightObject.getString("transit_flight_code"), 1);
					flight.setFreeBaggage(
							flightObject.getString("free_baggage"), 0);
					flight.setFareCurrency(flightObject.getString("currency"), 0);
					flight.setOneStop(true);
					flight.setSelected(true);

					// Assign flight key
					flight.setFlightKey(airportFrom + airportTo
							+ flight.getCarrier(0) + flight.getCarrier(1)
							+ flight.getLegTime(0, 1));

					// Apply Ranking
					if (order != -1)
						flight.setSelectedIndex(order);

					flight.setCurrencyCode(airdata.getCurrencyCode());
					// Converts slot 0 from its fare currency to the display currency;
					// applyFareRules reads calculatePrice, so it runs only after fares and totals
					// are set here.
					flight.computeScaledFares(airdata.getRate(flight
							.getFareCurrency(0), airdata.getCurrencyCode()),

					0, airdata.getCurrency());
					flight.computeTotalFares(airdata.getCurrency());

					// Apply Fare Promotion Rules
					this.applyFareRules(flight, airdata);

					// New flights are appended after the first pass has finished, so no new flight
					// is matched against the records in this call.
					flights.add(flight);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void putFlights(String key, List o) {
		flightsByKey.put(key, o);
	}

	/**
	 * Fills one leg of the flight at index load from the first record that matchesLeg accepts and
	 * whose adult price, tax, fuel, service, insurance and other add up to more than zero; for
	 * example 100, 10, 5, 0, 2 and 3 give 120, which qualifies. An out-of-range load throws
	 * IndexOutOfBoundsException.
	 */
	public boolean applyFareToFlight(int load, int mode, JSONObject result,
			Airdata airdata) {
		boolean matched = false;
		try {
			JSONArray fareArray = result.getJSONArray("fare");
			JSONArray flightArray = result.getJSONArray("flight")
					.getJSONObject(0).getJSONArray("value");
			String flightKey = result.getJSONArray("flight").getJSONObject(0)
					.getString("key");
			for (int i = 0; i < flightArray.length(); i++) {
				JSONObject flightObject = flightArray.getJSONObject(i);
				// Read on every pass of the loop, but it is always the same flight.
				Flight flight = (Flight) (flights.get(load));

				if (mode == 0
						&& matchesLeg(flight, flightObject, mode)
						&& Double.valueOf(
								flightObject.getDouble("price_adult")
										+ flightObject.getDouble("tax_adult")
										+ flightObject.getDouble("fuel_adult")
										+ flightObject
												.getDouble("service_adult")
										+ flightObject.getDouble("insurance")
										+ flightObject.getDouble("other_adult")) > 0.0D) {
					matched = true;
					// Assign fares
					for (int j = 0; j < fareArray.length(); j++) {
						JSONObject fareObject = fareArray.getJSONObject(j);
						if (fareObject.getString("key").contains(
								flightKey + flightObject.getString("flight_code")))
							applyFareEntry(flight, mode, fareObject);
					}

					applyFare(flight, mode, airdata, flightObject);

					flight.setReturnRoute(flightObject.getString("depart_date1"),
							flightObject.getString("depart_time1"));
					flight.setRouteAirports(null, null, null, flightObject.getString("arrival_date1"),
							flightObject.getString("arrival_time1")
						);

					return true;
				}
				// Any mode other than 0 lands here: matchesLeg treats it as leg 1, while
				// applyFareEntry and applyFare use the mode value itself as the index.
				if (mode != 0
						&& matchesLeg(flight, flightObject, mode)
						&& Double.valueOf(
								flightObject.getDouble("price_adult")
										+ flightObject.getDouble("tax_adult")
										+ flightObject.getDouble("fuel_adult")
										+ flightObject
												.getDouble("service_adult")
										+ flightObject.getDouble("insurance")
										+ flightObject.getDouble("other_adult")) > 0.0D) {
					matched = true;

					// Assign fares
					for (int j = 0; j < fareArray.length(); j++) {
						JSONObject fareObject = fareArray.getJSONObject(j);
						if (fareObject.getString("key").contains(
								flightKey + flightObject.getString("flight_code")))
							applyFareEntry(flight, mode, fareObject);
					}

					applyFare(flight, mode, airdata, flightObject);

					flight.setRouteAirports(null, flightObject.getString("depart_date1"),
							flightObject.getString("depart_time1"), null, null
						);
					flight.setRoute(flightObject.getString("arrival_date1"),
							flightObject.getString("arrival_time1"));

					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// True here only when a JSONException was thrown after a record had qualified; otherwise
		// false.
		return matched;
	}

	/**
	 * Returns the first index whose flight key equals key, or -1; a flight with a null key throws
	 * NullPointerException.
	 */
	public int indexOfFlightKey(String key) {
		for (int i = 0; i < flights.size(); i++)
			if (((Flight) (flights.get(i))).getFlightKey().equals(key))
				return i;

		return -1;
	}

	/**
	 * Returns the internal list itself, so callers' changes alter this result, as with getAirlines
	 * and getFlightsByKey.
	 */
	public List getFlights() {
		return flights;
	}

	/**
	 * Sorts the list in place; because it is synchronized with parseSearchResult, it cannot run
	 * during a parse on the same object.
	 */
	public synchronized void sortFlights(int type) {
		Collections.sort(flights, new FlightSortComparator(this, type));
	}

	public Map getFlightsByKey() {
		return flightsByKey;
	}

	/**
	 * Returns false at the first flight with getOneStop() true; an empty list gives true.
	 */
	public boolean hasNoAvailableFlights() {
		for (int i = 0; i < flights.size(); i++) {
			if (((Flight) (flights.get(i))).getOneStop())
				return false;
		}

		return true;
	}

	/**
	 * Only clears setHasReturn on every flight; the selected flag that applyFare sets is left as
	 * it is.
	 */
	public void deselectAll() {
		for (int i = 0; i < flights.size(); i++) {
			((Flight) (flights.get(i))).setHasReturn(false);
		}
	}

	
	
}
