/*
 * Runs one flight search off the main thread and turns the JSON reply into one FlightSearchResult
 * per leg: the departure first and, for trip type 1, the return. searchFlights calls the API with
 * the fields fixed in the constructor. It hands each leg object to parseItinerary, which fills in
 * airports, routes, date-checked promo rules and the flights whose airlines the local airline
 * table knows. The loader keeps the last list in results. onStartLoading redelivers that list when
 * it exists and forces a new search only when it is null. setResults drops data after a reset and
 * passes it on only while the loader is started.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.SearchFlightApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Airport;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.FareRule;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.common.PromoRule;
import com.alsavo.airpaz.common.RouteEntry;
import com.alsavo.airpaz.database.AirlineTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader that runs one flight search and turns each leg into a FlightSearchResult. The result list
 * is cached across restarts.
 */
public class SearchFlightLoader extends AsyncTaskLoader {
	/**
	 * Last list handed to setResults. It is null until a search finishes, and it stays null when
	 * searchFlights returns null, so every later start searches again.
	 */
	private List results;
	/**
	 * Kept only to build PromoRule entries during parsing.
	 */
	private Context context;
	/**
	 * Queried for every flight in parseItinerary, which runs on the loader's background thread.
	 */
	private AirlineTable airlineDb;
	/**
	 * Supplies the currency code, the agent flag sent with the search, and the argument to
	 * updateOneStopFares.
	 */
	private Airdata appData;
	/**
	 * Read once in the constructor, so a change of app currency after that does not reach this
	 * loader.
	 */
	private String currency;
	private String origin;
	private String destination;
	/**
	 * Both dates are parsed as ddMMyyyy in parseItinerary, so another format makes every promo
	 * fail the date check.
	 */
	private String departDate;
	private String returnDate;
    private int adults;
    private int children;
    private int infants;
    /**
     * Only the value 1 makes searchFlights parse a "return" leg. This is not the leg index passed
     * to parseItinerary, nor the 1/2/3 type of a Flight.
     */
    private int tripType;
	
	/**
	 * The context's application object must be an Airdata, or the cast throws. Origin and
	 * destination parts are joined with no separator, so {"A", "B"} becomes "AB". The currency sent
	 * to the search is the app currency code.
	 */
	public SearchFlightLoader(final Context context, int tripType, String[] origin, String[] destination,
	        String departDate, String returnDate, int adults, int children, int infants) {
		super(context);
		this.context = context;
		// Created here but used later on the background thread through loadInBackground.
		airlineDb = new AirlineTable(context);
		appData = (Airdata)context.getApplicationContext();
		this.tripType = tripType;
		// An empty array gives an empty string, and a null array throws NullPointerException in
		// the for-each loop.
		String joinedOrigin = "";
		String joinedDestination = "";
		for (String s: origin) {
		    joinedOrigin += s;
		}
        for (String s: destination) {
            joinedDestination += s;
        }
		this.origin = joinedOrigin;
		this.destination = joinedDestination;
		this.departDate = departDate;
		this.returnDate = returnDate;
		this.adults = adults;
		this.children = children;
		this.infants = infants;
		this.currency = appData.getCurrencyCode();
	}
	
	/**
	 * Any exception stops parsing where it happens, and the result filled so far is still
	 * returned. Later flights, the airline sort and the one-stop fare update are then skipped.
	 */
	private FlightSearchResult parseItinerary(final JSONObject item, int tripType) {
	    // Created before the try, so parseItinerary never returns null, even when the very first
	    // lookup fails.
	    FlightSearchResult result = new FlightSearchResult(tripType);
	    try {
            JSONObject airportData = item.getJSONObject("airport");
            // Only the values under "airport" are used; each becomes one Airport and its key is
            // ignored.
            Iterator<String> iterator = airportData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                result.addAirport(new Airport(airportData.getString(key)));
            }
            JSONObject flightObject = item.getJSONObject("route");
            iterator = flightObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each key under "route" maps to an array, and every element becomes a RouteEntry
                // tagged with that key.
                JSONArray list = flightObject.getJSONArray(key);
                List flights = new ArrayList();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject flightItem = list.getJSONObject(i);
                    flights.add(new RouteEntry(key, flightItem.getString("airline"), flightItem.getString("activedays")));
                }
                // An empty array adds nothing for its key, so putFlights never receives an empty
                // list.
                if (flights.size() > 0) {
                    result.putFlights(key, flights);
                }
            }
            
            // A promo is attached only if its flight window starts strictly before departure and
            // ends strictly after the return date. If a promo date fails to parse, it stays null
            // and the promo is dropped.
            JSONArray promo = item.optJSONArray("promo");
            // The two formats differ: promo dates look like "2015-12-01 00:00:00", search dates
            // like "25122015".
            SimpleDateFormat promoWebService = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat jsonDate = new SimpleDateFormat("ddMMyyyy");
            if (promo != null) {
                // the search dates keep their last parsed values across promo entries
                Date depart = null;
                Date arrive = null;
                for (int i = 0; i < promo.length(); i++) {
                    JSONObject promoItem = promo.optJSONObject(i);
                    if (promoItem != null) {
                        boolean validPromo = false;
                        Date promoStart = null;
                        Date promoEnd = null;
                        try {
                            // The four parses run in order, so if returnDate fails to parse,
                            // promoStart is never set and no promo is attached.
                            depart = jsonDate.parse(departDate);
                            arrive = jsonDate.parse(returnDate);
                            promoStart = promoWebService.parse(promoItem.optString("flightStartPromo"));
                            promoEnd = promoWebService.parse(promoItem.optString("flightEndPromo"));
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Example: depart 25122015 and return 30122015 with a window from
                        // 2015-12-01 00:00:00 to 2015-12-31 00:00:00 pass. A window starting
                        // 2015-12-25 00:00:00 fails, because an equal date is not strictly before.
                        if (promoStart != null && depart != null) {
                            if (promoStart.compareTo(depart) < 0) {
                                if (promoEnd != null && arrive != null) {
                                    if (promoEnd.compareTo(arrive) > 0) {
                                        validPromo = true;
                                    }
                                }
                            }
                        }
                        if (validPromo) {
                            // PromoRule gets the whole promo object, not just the two dates
                            // checked here.
                            PromoRule promoEntry = new PromoRule(promoItem, context);
                            result.addRule(promoEntry);
                        }
                    }
                }
            }
            
            // Unlike "promo", "flights" is required. Without it the catch runs after airports,
            // routes and promos are already in the result.
            JSONArray flightList = item.getJSONArray("flights");
            for (int i = 0; i < flightList.length(); i++) {
                JSONObject flightItem = flightList.getJSONObject(i);
                // A flight is kept only when its airline is in the local airline table and its
                // flight_code is non-empty. A missing JSON key throws and ends the whole parse.
                FareRule baggageRule = airlineDb.getAirlineByName(flightItem.getString("airlines"));
                if (baggageRule != null && !flightItem.getString("flight_code").equals("")) {
                    Flight flight;
                    // "Direct" gives 1, "Transit" gives 2 and any other text gives 3. Only when
                    // getTripType() reports 3 are second-leg fares and a second airline rule
                    // filled in.
                    if (flightItem.getString("detail").equals("Direct")) {
                        flight = new Flight(1);
                    }
                    else if (flightItem.getString("detail").equals("Transit")) {
                        flight = new Flight(2);
                    }
                    else {
                        flight = new Flight(3);
                    }
                    flight.setDuration(flightItem.getString("duration"));
                    flight.setOriginRoute(flightItem.getString("depart_date"), flightItem.getString("depart_time"), flightItem.getString("departure"));
                    flight.setRouteWithDestination(flightItem.getString("arrival_date"), flightItem.getString("arrival_time"), flightItem.getString("arrival"));
                    flight.setRouteAirports(flightItem.getString("transit"), flightItem.getString("transit_depart_date"),
                            flightItem.getString("transit_depart_time"), flightItem.getString("transit_arrival_date"),
                            flightItem.getString("transit_arrival_time"));
                    // Index 0 is the first leg and index 1 the transit leg, the same convention
                    // used by setSegment, setCarrier, setFreeBaggage and setFareCurrency.
                    flight.setFareValues(0, 0, flightItem.getString("price"), flightItem.getString("tax"), flightItem.getString("fuel"), 
                            flightItem.getString("service"), flightItem.getString("other"), flightItem.getString("insurance"), "", "");
                    // Segment 0 takes the first airline's table value as its rule, the same value
                    // added to the airline list below.
                    flight.setSegment(flightItem.optString("airlines"), flightItem.optString("classname"), baggageRule.getValue(), 0);
                    // Segment 1 first gets an empty rule value. For type 3 it is overwritten below
                    // with the transit airline's rule.
                    flight.setSegment(flightItem.getString("transit_airlines"), flightItem.getString("transit_classname"), "", 1);
                    flight.setCarrier(flightItem.getString("flight_code"), 0);
                    flight.setCarrier(flightItem.getString("transit_flight_code"),1);
                    flight.setFreeBaggage(flightItem.getString("free_baggage"), 0);
                    flight.setFareCurrency(flightItem.getString("currency"), 0);
                    // Only a "bap" of exactly 1 locks the fare. A missing or other value leaves
                    // setFareLocked uncalled.
                    if (flightItem.optInt("bap", 0) == 1) {
                        flight.setFareLocked(true);
                    }
                    // Runs before the type-3 check, so a flight dropped by the continue below
                    // still adds its first airline to the list.
                    result.addAirline(baggageRule.getValue());
                    if (flight.getTripType() == 3) {
                        FareRule transitRule = airlineDb.getAirlineByName(flightItem.getString("transit_airlines"));
                        // Like the first airline, the transit airline must be in the local table.
                        if (transitRule == null) {
                            continue;
                        }
                        flight.setFareValues(1, 0, flightItem.getString("transit_price"), flightItem.getString("transit_tax"), flightItem.getString("transit_fuel"), 
                                flightItem.getString("transit_service"), flightItem.getString("transit_other"), flightItem.getString("transit_insurance"), "", "");
                        flight.setFreeBaggage(flightItem.getString("transit_free_baggage"), 1);
                        flight.setFareCurrency(flightItem.getString("transit_currency"), 1);
                        flight.setSegment(flightItem.getString("transit_airlines"), flightItem.getString("transit_classname"), transitRule.getValue(), 1);
                        result.addAirline(transitRule.getValue());
                    }
                    // Reached only by flights that passed every airline lookup they needed.
                    result.addFlight(flight);
                }
            }
            // The sort and the one-stop fare update run once, after every flight has been added.
            Collections.sort(result.getAirlines());
            result.updateOneStopFares(appData);
        }
        catch (Exception e) {
            // The passenger counts are concatenated with no separator, so 2, 1 and 0 appear as
            // "210".
            com.crashlytics.android.Crashlytics.log("Error result : " + origin + " " + destination + " " + departDate + " " + returnDate + " " + adults + children + infants);
            e.printStackTrace();
        }
	    
	    return result;
	}
	
	/**
	 * Returns null only when the API returns null. Without a "depart" object the list is empty. A
	 * JSON error after the departure leg leaves only that leg in the list.
	 */
	public List searchFlights() {
	    // Stays null unless a reply string arrives. After that it becomes a list before any
	    // parsing, so a JSON error yields an empty or partial list instead of null.
	    List data = null;
	    
	    SearchFlightApi api = new SearchFlightApi();
	    // The agent flag is read at call time, unlike the currency fixed in the constructor.
	    String jsonString = api.searchFlight(tripType, origin, destination, departDate, returnDate, adults, children, infants, currency, appData.isAgent());
	    
	    if (jsonString != null) {
    	    try {
    	        data = new ArrayList();
                JSONObject root = new JSONObject(jsonString);
                JSONObject departObject = root.optJSONObject("depart");
                if (departObject != null) {
                    // Passes leg index 0, whatever the loader's tripType is.
                    FlightSearchResult departResult = parseItinerary(departObject, 0);
                    data.add(departResult);
                    // Trip type 1 also requires a "return" object, which is parsed as leg index 1.
                    if (tripType == 1) {
                        JSONObject returnObject = root.getJSONObject("return");
                        FlightSearchResult returnResult = parseItinerary(returnObject, 1);
                        data.add(returnResult);
                    }
                }
    	    }
            catch (JSONException e) {
                // The error is only printed, and the list built so far is still returned.
                e.printStackTrace();
            }
	    }
        return data;
	}
	
	public void setResults(List data) {
		// After a reset, late results from a running search are dropped and not even cached.
		if (isReset()) {
			return;
		}
		// Stored even while stopped, so onStartLoading can redeliver the list without a new
		// network call.
		results = data;
		if (isStarted()) {
			// Calls the base class directly, because this class's own deliverResult routes back
			// into setResults and would loop.
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(Object data) {
		// loadInBackground only ever produces a List or null, so the cast holds for this loader's
		// own results.
		setResults((List)data);
	}
	
	@Override
	public Object loadInBackground() {
		// Network call, JSON parsing and airline-table lookups all run here, on the loader's
		// worker thread.
		return searchFlights();
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// A cached list is redelivered at once when the loader starts again.
		if (results != null) {
			setResults(results);
		}
		// setResults never clears a non-null cache, so this forces a search only when nothing was
		// cached.
		if (results == null) {
			forceLoad();
		}
	}
}
