/*
 * Loads the city list for one starting character on a background thread. It reads AcCityTable
 * first and calls CityApi only when the table yields nothing. The last result is kept in the
 * loader, so a restart delivers it without loading again.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.CityApi;
import com.alsavo.airpaz.database.AcCityTable;

import java.util.List;

/**
 * Loads the city labels ("City - AAA | BBB [- CODE]") for a first character: from the tbaccity
 * cache, or else from the server, whose answer is cached for the next time.
 */
public class AcCityLoader extends AsyncTaskLoader<List> {

	private String character;
	private List result;

	public AcCityLoader(Context context, String character) {
		super(context);
		this.character = character;
	}

	@Override
	public List loadInBackground() {
		AcCityTable acCityTable = new AcCityTable(getContext());
		List cities = acCityTable.getCities(character);

		if (cities.isEmpty()) {
			String response = new CityApi().getAcCity(character);
			// A null response caches nothing and returns the empty list, so the next load asks the
			// server again.
			if (response != null) {
				acCityTable.saveCities(character, response);
				// Reading back from the table after saving means the list always comes in the
				// table's format, never as the raw response.
				cities = acCityTable.getCities(character);
			}
		}
		return cities;
	}

	@Override
	public void deliverResult(List data) {
		// The result is stored before the isStarted check, so a result that finished while stopped
		// is delivered on the next start.
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}
}
