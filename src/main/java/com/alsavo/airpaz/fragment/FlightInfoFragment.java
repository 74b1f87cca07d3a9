/*
 * Shows the flights of one booking as ItineraryCardView cards in a vertical list. onAttach
 * captures the host as its callback, and onCreateView calls that callback once the list exists so
 * the host can call showItinerary. The last itinerary is saved in the instance state and redrawn
 * when the view is recreated.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.ItineraryCardView;

import java.util.Date;
import java.util.List;

/**
 * Itinerary page 0: one card per flight of the booking. The host must implement
 * ApiRequestCallback, which hands the itinerary over once the view exists.
 */
public class FlightInfoFragment extends Fragment {

	private ApiRequestCallback listener;
	private LinearLayout flightList;
	private Itinerary itinerary;

	public FlightInfoFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// ApiRequestCallback.
		listener = (ApiRequestCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragmentview_flight_info, container, false);

		flightList = (LinearLayout) rootView.findViewById(R.id.iFlightList);

		// As on the other two pages, a recreated page draws the saved itinerary.
		if (savedInstanceState != null && savedInstanceState.getParcelable("itinerary") != null) {
			// This must come after flightList is found, because showItinerary clears and fills
			// that list.
			showItinerary(savedInstanceState.getParcelable("itinerary"), false);
		}
		// Called last so that the host's showItinerary call finds the list ready.
		listener.updateHeaderPage();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("itinerary", itinerary);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each call redraws the cards. A flight shows its airline booking code, its payment deadline
	 * while the booking waits for payment, or its failed status.
	 */
	public void showItinerary(Itinerary iti, boolean isAgent) {
		itinerary = iti;
		// Clearing first keeps repeated calls from stacking duplicate cards.
		flightList.removeAllViews();

		List<Flight> flights = iti.getFlights();
		for (int i = 0; i < flights.size(); i++) {
			Flight f = flights.get(i);
			ItineraryCardView card = new ItineraryCardView(getActivity());

			card.setAirline(0, f.getCarrier(0), f.getAirline(0));
			card.setSegment(0, f.getAirportName(0), f.getAirportCode(0), f.getDateTime(0), f.getTerminal(0));
			// A transit flight's first leg ends at the transit airport (slot 2) at time 1; its
			// second leg runs from there to the destination, at times 2 and 3.
			int to = f.getCarrier(1).equals("") ? 1 : 2;
			// A direct flight, with an empty carrier 1, puts airport 1 and terminal 1 in segment
			// 1. A transit flight puts airport 2 there with no terminal, and moves airport 1 and
			// terminal 1 to segment 3.
			card.setSegment(1, f.getAirportName(to), f.getAirportCode(to), f.getDateTime(1), to == 1 ? f.getTerminal(1) : "");
			if (to == 2) {
				card.setAirline(1, f.getCarrier(1), f.getAirline(1));
				card.setSegment(2, f.getAirportName(2), f.getAirportCode(2), f.getDateTime(2), "");
				card.setSegment(3, f.getAirportName(1), f.getAirportCode(1), f.getDateTime(3), f.getTerminal(1));
			}

			// The flight status is kept as record locator, the expiry time (epoch seconds, 0 for
			// none) as stop count and the airline booking code as reference.
			String status = f.getStatus();
			// Error statuses are checked before the deadline and the booking code, so a cancelled
			// or failed flight never shows its code.
			if (status.equals("cancelled") || status.equals("expired")) {
				card.setErrorStatus(R.string.cancelled);
			} else if (status.equals("bookerror") || status.equals("bookfailed") || status.equals("priceinvalid")) {
				card.setErrorStatus(R.string.flight_failed);
			} else if (f.getExpireTime() > 0 && !iti.isIssued()) {
				// The seconds value is multiplied by 1000L in long arithmetic to get the
				// milliseconds that Date expects.
				card.setExpiretime(FormatUtils.formatDateWithStyle(new Date(f.getExpireTime() * 1000L), 2));
			} else {
				card.setBookcode(f.getReference());
			}

			// Every card except the last gets a separator line.
			if (i < flights.size() - 1) {
				card.showLine();
			}
			flightList.addView(card);
		}
	}
}
