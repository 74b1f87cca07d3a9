package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.LiveCrawlApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.common.SearchCriteria;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of live flight fares in the background and keeps the last result, so a restarted
 * loader redelivers it instead of fetching again.
 */
public class FlightSearchLoader extends AsyncTaskLoader<SearchCriteria> {

	private Airdata appData;
	private FlightSearchResult cache;

	private SearchCriteria result;
	private String origin, destination, departDate, returnDate;
	private String cabinClass, tripType, currency;
	private int adultCount, childCount, infantCount;
	private int sortOrder, pageSize, pageIndex, filterMode;
	
	public FlightSearchLoader(Context context, String origin, String destination, String departDate, String returnDate,
					String cabinClass, int adultCount, int childCount, int infantCount,
					String tripType, String currency, int sortOrder, int pageSize, int pageIndex,
					int filterMode, FlightSearchResult resultCache) {
		super(context);
		
		this.origin = origin;
		this.destination = destination;
		this.departDate = departDate;
		this.returnDate = returnDate;
		
		this.cabinClass = cabinClass;
		this.adultCount = adultCount;
		this.childCount = childCount;
		this.infantCount = infantCount;
		this.tripType = tripType;
		this.currency = currency;
		this.sortOrder = sortOrder;
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.filterMode = filterMode;
		this.cache = resultCache;
		
		appData = (Airdata) context.getApplicationContext();
	}	
	
	public SearchCriteria fetchResults() {
		LiveCrawlApi api = new LiveCrawlApi();		
		SearchCriteria baseCriteria = new SearchCriteria();
		
		String resultString = api.getLiveCrawl(origin, destination, departDate, returnDate,
					cabinClass, adultCount, childCount, infantCount, tripType, currency);
				
		// A null or empty response skips parsing, but the returned criteria are still filled in
		// below.
		if (resultString != null && !resultString.equals("")) {
			try {
				JSONObject liveCrawlObject = new JSONObject(resultString);
				// A null "result" or an empty "[]" leaves the cache untouched.
				if (!liveCrawlObject.isNull("result") && !liveCrawlObject.getString("result").trim().equals("[]")) {
					// sortOrder 0 parses the whole search into the cache. Any other value only
					// applies fares to the page chosen by pageSize and pageIndex, and a true
					// return marks the criteria as round trip.
					if (sortOrder == 0)  {
						cache.parseSearchResult(destination, departDate, currency, liveCrawlObject, appData);
					} else {
						if (cache.applyFareToFlight(pageSize, pageIndex, liveCrawlObject.getJSONObject("result"), appData))
							baseCriteria.setRoundTrip(true);
					}
				}

			} catch (JSONException e) {
				// A malformed response is only printed, so the caller still gets criteria with the
				// round-trip flag unset.
				e.printStackTrace();
			}
		}

		baseCriteria.setFromCity(destination);
		baseCriteria.setToCity(departDate);
		baseCriteria.setCabinClass(sortOrder);
		baseCriteria.setAdults(filterMode);
		baseCriteria.setChildren(pageSize);
		baseCriteria.setInfants(pageIndex);
		baseCriteria.setDate(currency);

		return baseCriteria;
	}
	
	public void setResult(SearchCriteria data) {
		// After a reset, results are dropped rather than stored or delivered.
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
		
		// A kept result is redelivered, and only when none exists does a new load start.
		if (result != null) {
			setResult(result);
		}
		
		if (result == null) {
			forceLoad();
		}
	}
}
