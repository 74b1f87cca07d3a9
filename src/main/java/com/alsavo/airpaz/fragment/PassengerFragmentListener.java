/*
 * Lets PassengerFragment ask its host activity to supply an itinerary.
 */
package com.alsavo.airpaz.fragment;

public interface PassengerFragmentListener {

	void onItineraryNeeded();
	
}
