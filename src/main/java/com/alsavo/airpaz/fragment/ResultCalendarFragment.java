/*
 * Shows a fare calendar for a route. The host supplies the route and dates through setSearchData,
 * which starts FareCalendarLoader. The loaded grid holds one row of month views per step.
 * onLoadFinished wires every day cell to this fragment's click handler, and showCalendar puts the
 * current step's row into the list. setCurrentStep switches rows without reloading.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.loader.FareCalendarLoader;
import com.alsavo.airpaz.ui.CalendarDayView;
import com.alsavo.airpaz.ui.CalendarWrapView;

/**
 * Result page 1: the fares of the next two months for the leg of the current step. A tap on a
 * priced day hands its "dd-MM-yyyy" key to the host, which must implement FlightChooserListener.
 */
public class ResultCalendarFragment extends Fragment implements LoaderManager.LoaderCallbacks<CalendarWrapView[][]>, View.OnClickListener {

	private FlightChooserListener listener;
	private Airdata airdata;
	private LinearLayout calendarList;
	private ProgressBar calendarSpin;
	private CalendarWrapView[][] calendarGrid;
	private String origin, destination, departDate, returnDate, tripType;
	/**
	 * Index into the first dimension of calendarGrid: 0 is depart and 1 is return.
	 */
	private int currentStep = 0;

	public ResultCalendarFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		airdata = (Airdata) activity.getApplicationContext();
		listener = (FlightChooserListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragmentview_result_calendar, container, false);

		calendarList = (LinearLayout) rootView.findViewById(R.id.calendarList);
		calendarSpin = (ProgressBar) rootView.findViewById(R.id.calendarSpin);

		// The host answers with setSearchData once its search data is known.
		listener.updateResultsFragment();
		return rootView;
	}

	/**
	 * Dates are "ddMMyyyy". The codes of a multi-airport city are joined, as the search sends them.
	 */
	public void setSearchData(String[] fromCodes, String[] toCodes, String departDateCompact,
			String returnDateCompact, String tripType, int currentStep) {
		// Codes are joined with no separator, so {"CGK","HLP"} gives "CGKHLP".
		origin = "";
		destination = "";
		for (String s : fromCodes) {
			origin += s;
		}
		for (String s : toCodes) {
			destination += s;
		}
		departDate = departDateCompact;
		returnDate = returnDateCompact;
		this.tripType = tripType;
		this.currentStep = currentStep;

		calendarSpin.setVisibility(View.VISIBLE);
		// initLoader reuses loader 0 if it already exists, delivering that loader's last grid
		// rather than starting a load with these new fields.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Step 0 shows the depart calendar and step 1 the return one; the summary step keeps the last.
	 */
	public void setCurrentStep(int step) {
		// Any step other than 2 is taken as it is, so it must be 0 or 1 to index calendarGrid.
		if (step != 2) {
			currentStep = step;
			showCalendar();
		}
	}

	private void showCalendar() {
		// Before the first load there is nothing to show. onLoadFinished calls this again once
		// data arrives.
		if (calendarGrid == null) {
			return;
		}
		// Clearing first ensures that only the current step's months are in the list.
		calendarList.removeAllViews();
		for (CalendarWrapView month : calendarGrid[currentStep]) {
			// A grid delivered again may still hang on the list of an earlier view.
			if (month.getParent() != null) {
				((ViewGroup) month.getParent()).removeView(month);
			}
			calendarList.addView(month);
		}
	}

	@Override
	public Loader<CalendarWrapView[][]> onCreateLoader(int id, Bundle args) {
		// The loader passes its fifth and sixth arguments on as the depart and return dates.
		return new FareCalendarLoader(getActivity(), tripType, origin, destination, departDate,
				returnDate, airdata.getCurrencyCode(), airdata.getCurrency(), 2);
	}

	@Override
	public void onLoadFinished(Loader<CalendarWrapView[][]> loader, CalendarWrapView[][] data) {
		// The grid is kept so that step changes can redraw without reloading.
		calendarGrid = data;
		calendarSpin.setVisibility(View.GONE);

		// Listeners go on every cell of every step's months, so switching steps needs no rewiring.
		// Each cell must be a CalendarDayView for the cast in onClick.
		for (CalendarWrapView[] row : data) {
			for (CalendarWrapView month : row) {
				TableLayout table = month.getTable();
				for (int i = 0; i < table.getChildCount(); i++) {
					TableRow week = (TableRow) table.getChildAt(i);
					for (int j = 0; j < week.getChildCount(); j++) {
						week.getChildAt(j).setOnClickListener(this);
					}
				}
			}
		}
		showCalendar();
	}

	@Override
	public void onLoaderReset(Loader<CalendarWrapView[][]> loader) {
		// Dropping the reference makes showCalendar do nothing until the next load.
		calendarGrid = null;
	}

	@Override
	public void onClick(View v) {
		// Only priced days have a key.
		String key = ((CalendarDayView) v).getKey();
		if (!key.equals("")) {
			listener.onDateChanged(key);
		}
	}
}
