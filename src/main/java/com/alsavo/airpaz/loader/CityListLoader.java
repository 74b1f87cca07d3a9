/*
 * Loads the popular-city groups for one country and language, reading them from the local
 * popular-city table first and, when nothing is stored there, from CityApi, saving the "popular"
 * part back to the table. parseCities turns each group into a list of Accity sorted by label and
 * keeps the groups in the order their JSON keys are iterated. The finished map is kept in result,
 * so a restarted loader hands it back instead of loading again.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.CityApi;
import com.alsavo.airpaz.common.Accity;
import com.alsavo.airpaz.database.PopularCityTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListLoader extends AsyncTaskLoader<Map> implements Comparator {

	private String languageCode, countryCode;

	private Context context;
	private boolean excludeMultiLeg;

	private Map result;
	
	public CityListLoader(Context context, String languageCode, String countryCode, boolean excludeMultiLeg) {
		super(context);
		this.context = context;
		this.languageCode = languageCode;
		this.countryCode = countryCode;
		this.excludeMultiLeg = excludeMultiLeg;
	}

	/**
	 * Returns null when citiesObject is null. Otherwise every group key gets a list, and it is
	 * empty when every city in the group was filtered out.
	 */
	private Map parseCities(JSONObject citiesObject) throws JSONException {
		Map cityMap = null;
		
		if (citiesObject != null) {
			final Iterator<String> keys = citiesObject.keys();
			
			cityMap = new LinkedHashMap();
			while( keys.hasNext() ){
				final String key = keys.next();
					JSONObject element = citiesObject.getJSONObject(key);
					Iterator<String> c_keys = element.keys();
					
					List<Accity> citiesList = new ArrayList<Accity>(); 
					while( c_keys.hasNext() ){
						final String c_key = c_keys.next();
						JSONObject ele = element.getJSONObject(c_key);
						final String cityName = ele.getString("CityName");

						// With excludeMultiLeg set, a name that splits into exactly three parts on
						// " - " is dropped. For example "A - B - C" gives 3 parts and is skipped,
						// while "A - B" gives 2 and is kept.
						if (!excludeMultiLeg || cityName.split(" - ").length != 3) {
							Accity city = new Accity(cityName);
							citiesList.add(city);
						}						
					}

					cityMap.put(key, citiesList);
					// Sorting after put still orders the list held in the map, because it is the
					// same list object.
					Collections.sort(citiesList, this);
			}
		}
		return cityMap;
	}
	
	public int compareCities(Accity f, Accity s) {
		return f.getLabel().compareTo(s.getLabel());
	}
	
	public Map fetchCities() {
		Map cities = null;
		PopularCityTable popularCityDB = new PopularCityTable(context);
		// A stored value is parsed as the city object itself. A fresh API response holds the
		// cities under "popular", and only that part is saved, so later loads read the same shape.
		JSONObject tabObject = popularCityDB.getPopularCity(countryCode, languageCode);

		try {
			if (tabObject == null) {
				tabObject = new CityApi().getCityTabs(countryCode, languageCode);
				JSONObject citiesObject = null;
				
				if (tabObject != null) {
					popularCityDB.savePopularCity(countryCode, languageCode, tabObject.optString("popular", ""));
					citiesObject = tabObject.optJSONObject("popular");
				}
				cities = parseCities(citiesObject);
			} else {
				cities = parseCities(tabObject);
			}
		} catch (JSONException e) {
			// A JSON error leaves cities null, and null is what gets delivered.
			e.printStackTrace();
		}
		return cities;
	}
	
	/**
	 * Data arriving after a reset is dropped. Otherwise it is kept, and it is delivered right away
	 * only while the loader is started.
	 */
	public void setResult(Map data) {
		if (isReset()) {
			return;
		}
		result = data;
		
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(Map data) {
		setResult(data);
	};

	@Override
	public Map loadInBackground() {
		return fetchCities();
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
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareCities((Accity) lhs, (Accity) rhs);
	}
}
