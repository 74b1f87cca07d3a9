/*
 * Shows the home promo list. onResume starts or restarts loader 12, and PromoLoader fetches promos
 * for the app's country and currency code. onLoadFinished then copies them into an array with one
 * extra empty Promo and hands it to PromoListAdapter. A shared-preference flag decides whether the
 * loader's cached result is reused or a fresh load is forced.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Promo;
import com.alsavo.airpaz.loader.PromoLoader;
import com.alsavo.airpaz.ui.PromoListAdapter;

import java.util.List;

/**
 * Home promo tab: the promo fares of the user's country, then a button row to the promo screen.
 * A currency change raises the refresh flag, which reloads the list.
 */
public class CalendarFragment extends Fragment implements LoaderManager.LoaderCallbacks<List> {

	private Airdata app;
	private ListView promoList;
	private TextView infoText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (Airdata) activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmentview_calendar, container, false);
		promoList = (ListView) view.findViewById(R.id.mainPromoList);
		infoText = (TextView) view.findViewById(R.id.mainPromoText);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.main_pref), Context.MODE_PRIVATE);
		if (prefs.getBoolean(getString(R.string.pref_refresh_promo), false)) {
			// The flag is cleared before restarting, so the next resume reuses the reloaded data
			// instead of loading again.
			prefs.edit().putBoolean(getString(R.string.pref_refresh_promo), false).commit();
			// Id 12 names this loader in the activity's LoaderManager. initLoader on a later
			// resume therefore reconnects to the same loader and its last result.
			getActivity().getLoaderManager().restartLoader(12, null, this);
		} else {
			getActivity().getLoaderManager().initLoader(12, null, this);
		}
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
		// This runs before loading starts, so the retrieving message stays visible until
		// onLoadFinished replaces it.
		infoText.setText(getString(R.string.retrieving_data));
		infoText.setVisibility(View.VISIBLE);
		return new PromoLoader(getActivity(), app.getCountry().getCode(), app.getCurrencyCode());
	}

	@Override
	public void onLoadFinished(Loader<List> loader, List data) {
		// A null list is treated as empty. For example, no data gives n = 0, a visible no-data
		// text and an array holding only the button row.
		int n = data == null ? 0 : data.size();
		infoText.setText(getString(R.string.er_no_data));
		infoText.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
		Promo[] promos = new Promo[n + 1];
		for (int i = 0; i < n; i++) {
			promos[i] = (Promo) data.get(i);
		}
		// A promo without a label is shown as the button row to the promo screen.
		promos[n] = new Promo();
		promoList.setAdapter(new PromoListAdapter(getActivity(), promos, app.getSelectedCurrency(), false, false));
	}

	@Override
	public void onLoaderReset(Loader<List> loader) {
	}
}
