/*
 * Lists flight results as FlightResultCards, under a header with the date, passengers and trip
 * type, an info and loading area, and a sticky view that slides as the list scrolls. The host
 * activity must implement ResultFragmentListener. On a fresh create the fragment calls
 * onRequestSearch. After re-creation it restores the header texts and filter flags, then posts a
 * ResultRefreshRunnable that asks again after 500 ms. showFlights filters the given list and
 * inserts cards. Each shown flight is marked with setHasReturn(true), so later calls with the same
 * list do not duplicate it. Clicking a card clears the list and hands the card's key to
 * onFlightSelected.
 */
package com.alsavo.airpaz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.ui.FlightResultCard;
import com.alsavo.airpaz.ui.ObservableScrollView;
import com.alsavo.airpaz.ui.PositionListener;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ResultFragment extends Fragment implements OnClickListener, PositionListener {

	/**
	 * States of the sticky view's slide, driven by onScrollYChanged.
	 */
	private final static int STATE_SHOWING = 0;
	private final static int STATE_SCROLLING = 1;
	private final static int STATE_HIDING = 2;
	
	/**
	 * Package-private so ResultRefreshRunnable can call it.
	 */
	ResultFragmentListener listener;
	private View rootView;
	private Airdata airdata;
	private RelativeLayout infoWrap;
	private TextView infoText;
	private LinearLayout resultContainer;
	private ProgressBar progressSpinner;
	private TextView loadingText;
	private TextView dayText;
	private TextView monthText;
	private TextView yearText;
	private TextView passengerText;
	private TextView typeText;
	private TextView promoText;
	private ObservableScrollView scrollView;
	private TextView stickyView;
	private int scrollState = STATE_SHOWING;
	private int stickyRange;
	private int maxScroll;
	/**
	 * Current translation of the sticky view in pixels, kept between 0 and its height.
	 */
	private int stickyOffset;
	private int lastScrollY;
	/**
	 * Pixels the sticky view moves per scroll event.
	 */
	private int scrollStep = 16;
	private int stepFactor = 1;
	private final Handler handler = new Handler();

	/**
	 * Kept so re-creation can clear each flight's shown mark and let the cards be rebuilt.
	 */
	private List flights;
	/**
	 * Reset to true by setLoading(true); the info area is hidden when the next card is added.
	 */
	private boolean hideInfoOnNext = true;
	private DateFormatSymbols dateSymbols = new DateFormatSymbols();
	private String dayValue = "";
	private String monthValue = "";
	private String yearValue = "";
	private String passengerValue = "";
	private String tripTypeValue = "";
	private boolean loading = true;
	private boolean direct = true;
	private boolean transit = true;
	private boolean oneStop = true;

	public ResultFragment() {
	}

	public String getResString(int resId) {
		return getResources().getString(resId);
	}

	public void showSelectionDone() {
		resultContainer.setVisibility(View.GONE);
		setInfoVisible(true);
		setLoading(false);
		setOnestopLoading(false);
		setPromoText("");
		infoText.setText(getResString(R.string.info_final_result));
	}

	public void setPassengerText(String text) {
		if (isAdded()) {
			passengerValue = text;
			passengerText.setText(passengerValue);
		}
	}

	public void setDate(String day, String month, String year) {
		dayValue = day;
		dayText.setText(dayValue);
		// The month comes as a 1-based number string. For example, "3" gives index 2, the third
		// short month name of the default locale, upper-cased; a non-numeric value throws
		// NumberFormatException.
		int monthIndex = Integer.parseInt(month) - 1;
		monthValue = dateSymbols.getShortMonths()[monthIndex].toUpperCase(Locale.getDefault());
		monthText.setText(monthValue);
		yearValue = year;
		yearText.setText(yearValue);
	}

	/**
	 * acceptFlags is indexed by trip type. Type 0 is always accepted, and types 1 to 3 follow the
	 * direct, transit and one-stop flags, so trip types must lie in 0 to 3. Calls made before the
	 * fragment is added, or with a null list, are ignored.
	 */
	public synchronized void showFlights(List lst, boolean excludeFareLocked, boolean clear, boolean requireMismatchedLegs, boolean requirePassengers, boolean dFlag, boolean tFlag, boolean osFlag, List cDates) {
		boolean[] acceptFlags = new boolean[] {true, dFlag, tFlag, osFlag};
		if (!isAdded()) {
			return;
		} else if (lst == null) {
			return;
		}

		flights = lst;
		direct = dFlag;
		transit = tFlag;
		oneStop = osFlag;

		resultContainer.setVisibility(View.VISIBLE);
		int count = lst.size();	
		if (clear) {
			resultContainer.removeAllViews();
		}

		int cIndex = 0;
		for (int i = 0; i < count; i++) {
			Flight f = (Flight) lst.get(i);
			// Flights whose getOneStop() is false are skipped here, as are trip types switched off
			// by the flags.
			if ((!f.getOneStop()) || (!acceptFlags[f.getTripType()])) {
				continue;
			}

			if ((requirePassengers) && (!f.hasFreeBaggage())) {
				continue;
			} else if ((requireMismatchedLegs) && (!f.hasMismatchedLegs())) {
				continue;
			} else if ((excludeFareLocked) && (f.getFareLocked())) {
				continue;
			}

			// When cDates is given, the first leg's airline must be in it. Trip type 3 also needs the
			// second leg's airline.
			if (cDates != null) {
				if (!cDates.contains(f.getAirlineUiName(0))) {
					continue;
				}
				if ((f.getTripType() == 3) && (!cDates.contains(f.getAirlineUiName(1)))) {
					continue;
				}
			}

			// A flight is drawn only while it is not yet marked; it is marked afterwards, so
			// repeated calls with the same list add only new flights.
			if (!f.getHasReturn()) {
				if (hideInfoOnNext) {
					hideInfoOnNext = false;
					setInfoVisible(false);
				}

				FlightResultCard card = new FlightResultCard(getActivity());
				card.bindFlight(f, airdata);
				card.setKey(f.getFlightKey());
				card.setOnClickListener(this);
				// cIndex counts every flight that passed the filters, shown or not. A new card is
				// therefore inserted at its filtered position. For example, with A already shown
				// and B new, B goes in at index 1. The card is added only when that index is not
				// past the child count, which addView requires.
				if (resultContainer.getChildCount() >= cIndex) {
					resultContainer.addView(card, cIndex);
				}

				f.setHasReturn(true);
			}
			cIndex++;
		}
	}

	/**
	 * Turning loading on also shows the info area with the retrieving text and re-arms
	 * hideInfoOnNext; turning it off only hides the spinner.
	 */
	public void setLoading(boolean toggle) {
		loading = toggle;
		if (loading) {
			progressSpinner.setVisibility(View.VISIBLE);
			hideInfoOnNext = true;
			infoText.setText(getResString(R.string.retrieving_flights));
			setInfoVisible(true);
		} else {
			progressSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * setLoading(false) comes after the text, and it does not touch the text, so the no-flight
	 * message stays.
	 */
	public void showNoFlights() {
		setInfoVisible(true);
		infoText.setText(getResString(R.string.er_no_flight));
		setLoading(false);
	}

	@Override
	public void onScrollYChanged(int y) {
		// The scroll position is clamped to 0..maxScroll, so overscroll does not move the sticky
		// view.
		maxScroll = scrollView.computeVerticalScrollRange() - scrollView.getHeight();
		stickyRange = stickyView.getHeight();
		int newY = Math.max(0, Math.min(maxScroll, y));

		// Scrolling down in SHOWING pushes the view by 16 px per event until it reaches its height
		// and becomes SCROLLING. For example, with a height of 48 the offset goes 16, 32, 48.
		// Scrolling up switches to HIDING and pulls it back until the offset hits 0. A zero
		// height, before layout, leaves the offset alone.
		switch (scrollState) {
		case STATE_SHOWING:
			if (stickyRange != 0 && lastScrollY != newY) {
				if (lastScrollY > newY && stickyOffset > 0) {
					scrollState = STATE_HIDING;
					stickyOffset -= scrollStep;
				} else if (lastScrollY < newY) {
					stickyOffset += scrollStep;
				}

				if (stickyOffset >= stickyRange) {
					stickyOffset = stickyRange;
					scrollState = STATE_SCROLLING;
				}
			}
			break;

		case STATE_SCROLLING:
			if (lastScrollY > newY) {
				scrollState = STATE_HIDING;
				stickyOffset -= scrollStep;
			}
			break;

		case STATE_HIDING:
			if (stickyRange != 0 && lastScrollY != newY && lastScrollY != newY) {
				if (lastScrollY > newY) {
					stickyOffset -= scrollStep;			
				} else {
					scrollState = STATE_SHOWING;
					stickyOffset += scrollStep;
				}

				if (stickyOffset <= 0) {
					stickyOffset = 0;
					scrollState = STATE_SHOWING;
				}
			}
			break;
		}

		// Any running animation is cancelled first so it does not overwrite the translation set
		// here.
		stickyView.animate().cancel();
		stickyView.setTranslationY(stickyOffset);
		lastScrollY = newY;
	}

	public void setTripTypeText(String text) {
		if (isAdded()) {
			tripTypeValue = text;
			typeText.setText(tripTypeValue);
		}
	}

	public void setOnestopLoading(boolean toggle) {
		if (toggle) {
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setVisibility(View.GONE);
		}
	}

	public void setPromoText(String text) {
		// A null or empty text hides the promo view.
		if ((text == null) || (text.equals(""))) {
			promoText.setVisibility(View.GONE);
			promoText.setText("");
			return;
		}

		promoText.setVisibility(View.VISIBLE);
		promoText.setText(text);
	}

	public void setInfoVisible(boolean toggle) {
		if (toggle) {
			infoWrap.setVisibility(View.VISIBLE);
		} else {
			infoWrap.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends loading and, if no card was added, shows the no-flight message; the return value
	 * reports that emptiness.
	 */
	public boolean checkEmpty() {
		setLoading(false);
		if (resultContainer.getChildCount() == 0) {
			showNoFlights();
			return true;
		}

		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (ResultFragmentListener) activity;
			// The Airdata cast sits in the same try, so its failure produces the same message.
			airdata = (Airdata) activity.getApplicationContext();
		} catch (ClassCastException ccex) {
			throw new ClassCastException(activity.toString() + " must implement ResultFragmentListener");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Only FlightResultCards register this listener, so the cast holds for the shown code.
		FlightResultCard card = (FlightResultCard) v;
		resultContainer.removeAllViews();
		listener.onFlightSelected(card.getKey());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentview_result, container,
				false);

		infoWrap = (RelativeLayout) rootView.findViewById(R.id.resultInfoWrap);
		infoText = (TextView) rootView.findViewById(R.id.resultInfoText);
		resultContainer = (LinearLayout) rootView.findViewById(R.id.resultContainer);
		progressSpinner = (ProgressBar) rootView.findViewById(R.id.crawlSpin);
		loadingText = (TextView) rootView.findViewById(R.id.loadingText);
		dayText = (TextView) rootView.findViewById(R.id.showDay);
		monthText = (TextView) rootView.findViewById(R.id.showMonth);
		yearText = (TextView) rootView.findViewById(R.id.showYear);
		passengerText = (TextView) rootView.findViewById(R.id.detailPassenger);
		typeText = (TextView) rootView.findViewById(R.id.resultType);
		promoText = (TextView) rootView.findViewById(R.id.promoText);
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.resultScrollView);
		scrollView.setCallbacks(this);
		stickyView = (TextView) rootView.findViewById(R.id.sticky);

		if (savedInstanceState != null) {
			dayValue = savedInstanceState.getString("sday");
			monthValue = savedInstanceState.getString("smonth");
			yearValue = savedInstanceState.getString("syear");
			passengerValue = savedInstanceState.getString("stype");
			tripTypeValue = savedInstanceState.getString("strip");
			direct = savedInstanceState.getBoolean("scdirect");
			transit = savedInstanceState.getBoolean("sctransit");
			oneStop = savedInstanceState.getBoolean("sconestop");
			loading = savedInstanceState.getBoolean("sloading");

			// The new view has no cards, so the shown marks are cleared to let the next
			// showFlights rebuild every card.
			if (flights != null) {
				for (int i = 0; i < flights.size(); i++) {
					((Flight) flights.get(i)).setHasReturn(false);
				}
			}

			dayText.setText(dayValue);
			monthText.setText(monthValue);
			yearText.setText(yearValue);
			passengerText.setText(passengerValue);
			typeText.setText(tripTypeValue);
			setLoading(loading);

			// Re-requests the search after 500 ms instead of immediately.
			handler.postDelayed(new ResultRefreshRunnable(this), 500);
		} else {		
			listener.onRequestSearch();
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match the ones read in onCreateView: "stype" holds the passenger text and
		// "strip" the trip type.
		outState.putString("sday", dayValue);
		outState.putString("smonth", monthValue);
		outState.putString("syear", yearValue);
		outState.putString("sday", dayValue);
		outState.putString("strip", tripTypeValue);
		outState.putString("stype", passengerValue);
		outState.putBoolean("sloading", loading);
		outState.putBoolean("scdirect", direct);
		outState.putBoolean("sctransit", transit);
		outState.putBoolean("sconestop", oneStop);

		super.onSaveInstanceState(outState);
	}

}
