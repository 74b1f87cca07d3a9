/*
 * Declares the two calls the result calendar makes to its host activity: reporting a picked date
 * and asking for the search data.
 */
package com.alsavo.airpaz.fragment;

/**
 * Host callback of the result calendar: a date chosen as "dd-MM-yyyy", and the request for the
 * search data once the calendar's view exists.
 */
public interface FlightChooserListener {
	public void onDateChanged(String date);

	public void updateResultsFragment();
}
