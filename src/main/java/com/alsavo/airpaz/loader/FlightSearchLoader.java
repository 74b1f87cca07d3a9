/*
 * Runs one live-crawl request for a flight search and writes the parsed fares into the
 * FlightSearchResult supplied by the caller. It returns a SearchCriteria that echoes the request,
 * so the caller can locate the updated data in that shared cache. The cache is changed on the
 * loader's background thread. The returned criteria are kept in result and redelivered on restart.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.LiveCrawlApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.common.SearchCriteria;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightSearchLoader extends AsyncTaskLoader<SearchCriteria> {

	private Airdata appData;
	/**
	 * Supplied by the caller and changed in place by fetchResults. The loader never creates it.
	 */
	private FlightSearchResult cache;

	private SearchCriteria result;
	private String crawlType, origin, destination, departDate;
	private String returnDate, currency, airlineClass;
	private int adultCount, childCount, infantCount;
	/**
	 * Besides selecting the parse path, these values are copied into the returned criteria
	 * unchanged.
	 */
	private int crawlFlightType, flightIndex, legIndex, uiType;
	
	public FlightSearchLoader(Context context, String crawlType, String origin, String destination, String departDate,
					String returnDate, int adultCount, int childCount, int infantCount,
					String currency, String airlineClass, int crawlFlightType, int flightIndex, int legIndex,
					int uiType, FlightSearchResult resultCache) {
		super(context);
		
		this.crawlType = crawlType;
		this.origin = origin;
		this.destination = destination;
		this.departDate = departDate;
		
		this.returnDate = returnDate;
		this.adultCount = adultCount;
		this.childCount = childCount;
		this.infantCount = infantCount;
		this.currency = currency;
		this.airlineClass = airlineClass;
		this.crawlFlightType = crawlFlightType;
		this.flightIndex = flightIndex;
		this.legIndex = legIndex;
		this.uiType = uiType;
		this.cache = resultCache;
		
		// The application context must be an Airdata, or this cast throws ClassCastException.
		appData = (Airdata) context.getApplicationContext();
	}	
	
	/**
	 * Always returns a criteria object, even when the crawl returns null, an empty string or no
	 * fares. In those cases the fare-found flag is simply left unset.
	 */
	public SearchCriteria fetchResults() {
		LiveCrawlApi api = new LiveCrawlApi();		
		SearchCriteria baseCriteria = new SearchCriteria();
		
		String resultString = api.getLiveCrawl(crawlType, origin, destination, departDate,
					returnDate, adultCount, childCount, infantCount, currency, airlineClass);
				
		if (resultString != null && !resultString.equals("")) {
			try {
				JSONObject liveCrawlObject = new JSONObject(resultString);
				// An empty result is skipped without touching the cache, for example " [] ", which
				// trims to "[]".
				if (!liveCrawlObject.isNull("result") && !liveCrawlObject.getString("result").trim().equals("[]")) {
					// crawlFlightType 0 parses the whole search into the cache. Any other value only
					// applies fares to the leg legIndex of the flight at flightIndex, and a true
					// return marks the fare as found.
					if (crawlFlightType == 0)  {
						cache.parseSearchResult(origin, destination, airlineClass, liveCrawlObject, appData);
					} else {
						if (cache.applyFareToFlight(flightIndex, legIndex, liveCrawlObject.getJSONObject("result"), appData))
							baseCriteria.setFareFound(true);
					}
				}

			} catch (JSONException e) {
				// A malformed response is only printed, so the caller still gets criteria with the
				// fare-found flag unset.
				e.printStackTrace();
			}
		}

		// These fields are filled after parsing whatever its outcome, so the caller can always
		// tell which search and leg the response belongs to.
		baseCriteria.setOrigin(origin);
		baseCriteria.setDestination(destination);
		baseCriteria.setCrawlFlightType(crawlFlightType);
		baseCriteria.setUiType(uiType);
		baseCriteria.setFlightIndex(flightIndex);
		baseCriteria.setLegIndex(legIndex);
		baseCriteria.setAirlineClass(airlineClass);

		return baseCriteria;
	}
	
	/**
	 * Data arriving after a reset is dropped. Otherwise it is kept, and it is delivered right away
	 * only while the loader is started.
	 */
	public void setResult(SearchCriteria data) {
		if (isReset()) {
			return;
		}
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(SearchCriteria data) {
		setResult(data);
	};

	@Override
	public SearchCriteria loadInBackground() {
		return fetchResults();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		if (result != null) {
			setResult(result);
		}
		
		if (result == null) {
			forceLoad();
		}
	}
}
