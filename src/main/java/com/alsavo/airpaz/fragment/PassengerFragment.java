/*
 * Shows an itinerary's contacts as a list of cards, plus the lead contact's titled name, email and
 * mobile number. The hosting activity must implement PassengerFragmentListener, which onAttach
 * enforces. onCreateView finds the views that showItinerary writes into, so showItinerary must run
 * after it. On a fresh create the fragment calls onItineraryNeeded on the listener. After
 * re-creation it instead reads the itinerary from the saved bundle under "itinerary" and shows it
 * itself.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.ui.PassengerCardView;

public class PassengerFragment extends Fragment {

	/**
	 * Set in onAttach; onCreateView calls it when there is no saved state.
	 */
	private PassengerFragmentListener listener;
	private View rootView;
	private Itinerary itinerary;
	private LinearLayout passengerList;
	private TextView nameText;
	private TextView emailText;
	private TextView mobileText;
	/**
	 * Blocks repeat calls from appending a second set of contact cards; showItinerary sets it only
	 * once a lead contact has been shown.
	 */
	private boolean itineraryShown = false;

	public PassengerFragment() {
	}

	private String getResString(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * Adds one card per contact, then fills the lead contact's name, email and mobile; once the
	 * flag is set, later calls do nothing.
	 */
	public void showItinerary(Itinerary iti) {
		if (itineraryShown) {
			return;
		}

		// Stored before the null check, so a null itinerary is also what gets saved.
		itinerary = iti;
		if (iti == null) {
			return;
		}

		// Each card gets the contact and its position i, in list order.
		if (iti.getContacts() != null) {
			for (int i = 0; i < iti.getContacts().size(); i++) {
				PassengerCardView card = new PassengerCardView(getActivity());
				card.bind(iti.getContacts().get(i), i);
				passengerList.addView(card);
			}
		}

		if (iti.getLeadContact() != null) {
			String name = iti.getLeadContact().getDisplayName();
			// Title codes 0, 1 and 2 prepend the mr, mrs or ms string plus a space; any other code
			// leaves the display name bare.
			switch (iti.getLeadContact().getTitleCode()) {
			case 0:
				name = getResString(R.string.mr) + " " + name;
				break;
			case 1:
				name = getResString(R.string.mrs) + " " + name;
				break;
			case 2:
				name = getResString(R.string.ms) + " " + name;
				break;
			}

			nameText.setText(name);

			// The name is shrunk unless in landscape. Lengths 21–27 use text_1, 28–34 use text_2,
			// and 35 or more use text_3. Twenty or fewer characters keep the layout size. The unit is
			// pixels, which matches what getDimension returns.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int nameLen = name.length();
				if ((nameLen > 20) && (nameLen < 28)) {
					nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.iti_pass_text_1));
				} else if ((nameLen > 27) && (nameLen < 35)) {
					nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.iti_pass_text_2));
				} else if (nameLen > 34) {
					nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.iti_pass_text_3));
				}
			}
		emailText.setText(iti.getLeadContact().getEmail());
		mobileText.setText(iti.getLeadContact().getMobile());

		// Without a lead contact this is never reached, so a later call would add the cards again.
		itineraryShown = true;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the interface fails here; the rethrown message names
			// PassengerFragmentViewListener.
			listener = (PassengerFragmentListener) activity;
		} catch (ClassCastException ccex) {
			throw new ClassCastException(activity.toString() + " must implement PassengerFragmentViewListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentview_passenger, container,
				false);

		passengerList = (LinearLayout) rootView.findViewById(R.id.iPassengerList);
		nameText = (TextView) rootView.findViewById(R.id.icName);
		emailText = (TextView) rootView.findViewById(R.id.icEmail);
		mobileText = (TextView) rootView.findViewById(R.id.icMobile);

		// Restoring from the bundle avoids asking the activity again after re-creation.
		if (savedInstanceState != null) {
			itinerary = savedInstanceState.getParcelable("itinerary");
			showItinerary(itinerary);
		} else {
			listener.onItineraryNeeded();
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("itinerary", itinerary);
		super.onSaveInstanceState(outState);
	}

}
