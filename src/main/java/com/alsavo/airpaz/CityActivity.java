/*
 * Lets the user pick a city from two views that swap in place: a scroll of country groups built
 * from loader 0's map, and a list filtered from loader 1's labels. Every text change goes through
 * afterTextChanged, which restarts loader 1 only when the first typed character changes;
 * showSearch then filters searchLabels against the whole text. Because loader 1 may still be
 * running, showSearch can first run on an emptied list, and it runs again from onLoadFinished once
 * the labels arrive. onClick expects a CityItemView and returns its Accity to the caller.
 */
package com.alsavo.airpaz;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.alsavo.airpaz.common.Accity;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.loader.AcCityLoader;
import com.alsavo.airpaz.loader.CityListLoader;
import com.alsavo.airpaz.ui.CityArrayAdapter;
import com.alsavo.airpaz.ui.CityItemView;
import com.alsavo.airpaz.ui.PopularCountryView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * City chooser: the popular cities by country, or the cities matching the typed text. A tapped
 * city goes back to the caller as "prefix.selectedCity". With "prefix.hideAllAirports" the
 * whole-city entries (three-part labels) are left out.
 */
public class CityActivity extends ActionBarActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks, TextWatcher {

	/**
	 * Application object, cast from getApplicationContext; it supplies the language and country
	 * code that loader 0 is given.
	 */
	private Airdata airdata;
	private EditText searchInput;
	private ScrollView popularScroll;
	private LinearLayout popularList;
	private ListView cityList;
	private ProgressBar citySpin;
	/**
	 * Read once in onCreate; it is passed to loader 0 and applied again in showSearch, so both
	 * views drop the same entries.
	 */
	private boolean hideAllAirports;

	/**
	 * First character of the typed text, the key of the labels in searchLabels.
	 */
	private String character = "";
	/**
	 * Replaced by an empty list when a new first character is typed, so the old character's labels
	 * are never filtered while loader 1 runs. onLoadFinished fills it again.
	 */
	private List searchLabels = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		// A true isarrival extra gives the R.string.to title; a false or missing extra gives
		// R.string.from.
		getSupportActionBar().setTitle(getString(getIntent().getBooleanExtra("com.alsavo.airpaz.prefix.isarrival", false) ? R.string.to : R.string.from));

		hideAllAirports = getIntent().getBooleanExtra("com.alsavo.airpaz.prefix.hideAllAirports", false);

		searchInput = (EditText) findViewById(R.id.citySearch);
		popularScroll = (ScrollView) findViewById(R.id.popularScroll);
		popularList = (LinearLayout) findViewById(R.id.popularWrap);
		cityList = (ListView) findViewById(R.id.cityList);
		citySpin = (ProgressBar) findViewById(R.id.citySpin);

		searchInput.addTextChangedListener(this);
		// initLoader reuses a loader the LoaderManager already holds, for example after a
		// rotation, instead of loading the popular cities again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// The cast holds only for CityItemView instances; any other view routed here would throw
		// ClassCastException.
		data.putExtra("com.alsavo.airpaz.prefix.selectedCity", ((CityItemView) v).getAccity());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Loader 0 gives the popular cities, loader 1 the labels of the typed first character.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The spinner shows for either loader, and onLoadFinished hides it whatever the id.
		citySpin.setVisibility(View.VISIBLE);
		if (id == 1) {
			return new AcCityLoader(this, args.getString("character"));
		}
		// Any id other than 1 gets the popular-cities loader, built from language, country code
		// and hideAllAirports.
		return new CityListLoader(this, airdata.getLanguage2(), airdata.getCountry().getCode(), hideAllAirports);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		citySpin.setVisibility(View.GONE);
		if (loader.getId() == 1) {
			// The new labels are filtered against the current text at once, since the user may
			// have typed more while the loader ran.
			searchLabels = (List) data;
			showSearch();
		} else if (data != null) {
			// Old country views are removed first so a repeated load does not duplicate the
			// groups. A null map skips this branch and leaves the previous groups in place.
			popularList.removeAllViews();
			// Groups are added in the iteration order of the returned map.
			Iterator it = ((Map) data).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				PopularCountryView countryView = new PopularCountryView(this);
				countryView.setCountryCities((String) entry.getKey(), (List) entry.getValue());
				popularList.addView(countryView);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Empty text shows the popular cities. Otherwise the labels of the first character that
	 * contain the text are listed.
	 */
	private void showSearch() {
		// Both the text and each label are upper-cased in the default locale, so matching ignores
		// case. Because of the trim, a text of only spaces counts as empty.
		String text = searchInput.getText().toString().trim().toUpperCase(Locale.getDefault());
		if (text.equals("")) {
			cityList.setVisibility(View.GONE);
			popularScroll.setVisibility(View.VISIBLE);
			return;
		}

		List cities = new ArrayList();
		for (int i = 0; i < searchLabels.size(); i++) {
			String label = (String) searchLabels.get(i);
			// With hideAllAirports set, a label of the form "A - B - C" splits into 3 parts and is
			// skipped, while "A - B" gives 2 parts and is kept.
			if (label.toUpperCase(Locale.getDefault()).contains(text)
					&& !(hideAllAirports && label.split(" - ").length == 3)) {
				cities.add(new Accity(label));
			}
		}
		// A new adapter is built on every call, so each keystroke rebuilds the whole list.
		cityList.setAdapter(new CityArrayAdapter(this, R.layout.listview_item_city, cities));
		popularScroll.setVisibility(View.GONE);
		cityList.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString().trim();
		// Clearing the text leaves character and searchLabels as they were, so retyping the same
		// first letter needs no reload.
		if (!text.equals("")) {
			// Example: "  jak" trims to "jak", so first is "J". Typing on to "jakar" keeps "J" and
			// only filters again. Changing the text to "bali" gives "B" and restarts loader 1.
			String first = text.substring(0, 1).toUpperCase(Locale.getDefault());
			// A new first character needs its labels, from the cache or the server.
			if (!first.equals(character)) {
				character = first;
				searchLabels = new ArrayList();
				Bundle args = new Bundle();
				args.putString("character", first);
				getLoaderManager().restartLoader(1, args, this);
			}
		}
		// This runs on every change, including an empty text, which switches back to the popular
		// cities.
		showSearch();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
