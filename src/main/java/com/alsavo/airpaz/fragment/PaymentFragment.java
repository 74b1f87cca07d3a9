/*
 * Builds the payment breakdown for an itinerary. Each listed flight gets one PaymentItemView
 * holding its fare and charge rows per passenger type, a convenience fee and paid baggage. An
 * optional discount block follows. The method then sets up the hold and pay buttons and the agent
 * rebate. onCreateView reads Airdata from the application context and finds the views, so
 * showItinerary must come after it. The currency entry looked up by the itinerary's currency code
 * formats every amount. After the views are ready, with or without a restored itinerary, the
 * fragment calls onPaymentViewCreated on the host activity.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Baggage;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.common.Passenger;
import com.alsavo.airpaz.common.PaymentPrice;
import com.alsavo.airpaz.common.PaymentPriceDetail;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.PaymentItemView;
import com.alsavo.airpaz.ui.PaymentRow;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class PaymentFragment extends Fragment {

	/**
	 * Host activity, cast in onAttach.
	 */
	private PaymentFragmentListener listener;
	private View rootView;
	private Airdata airdata;
	private Itinerary itinerary;
	private TextView totalText;
	private TextView rebateText;
	private TextView rebateLabelText;
	private LinearLayout priceList;
	private Button holdButton;
	private Button payButton;
	/**
	 * Makes repeat showItinerary calls no-ops unless they pass forced = true.
	 */
	private boolean priceShown = false;

	public PaymentFragment() {
	}

	/**
	 * Adds a row with the label, the unit price times the count, and the product. For example, a
	 * price of 12.50 and a count of 3 gives "12.50 x 3" and 37.50, both formatted. A null price or
	 * one equal to zero by compareTo (so 0.00 counts) adds nothing. A textArgRes of -1 means no
	 * bracketed suffix.
	 */
	private void addPriceLine(PaymentItemView piv, Passenger cur, BigDecimal price, int count, int textRes, int textArgRes) {
		if ((price == null) || (price.compareTo(BigDecimal.ZERO) == 0)) {
			return;
		}

		String text = getString(textRes);
		if (textArgRes != -1) {
			text += " (" + getString(textArgRes) + ")";
		}

		PaymentRow pr = new PaymentRow(getActivity());
		pr.setValues(text, FormatUtils.formatPrice(cur, price, false) + " x " + count, FormatUtils.formatPrice(cur, price.multiply(BigDecimal.valueOf(count)), false));
		piv.addRow(pr);
	}

	public void showItinerary(Itinerary iti, boolean forced) {
		// Stored even when the redraw is skipped, so the saved state always holds the latest
		// itinerary.
		itinerary = iti;
		if ((priceShown) && (!forced)) {
			return;
		}

		if (iti == null) {
			return;
		}

		priceShown = true;
		Passenger pax = airdata.getCurrencies().get(iti.getCurrencyCode());
		totalText.setText(FormatUtils.formatPrice(pax, iti.getTotalPrice(), true));
		// Clears earlier rows so a forced redraw replaces them instead of appending.
		priceList.removeAllViews();

		int count = iti.getFlights().size();
		List invalidStatuses = Arrays.asList(new String[] {"bookerror", "bookfailed", "cancelled", "expired", "priceinvalid"});
		// when every flight has an invalid status, all of them are still listed
		boolean allInv = false;
		// Walks the flights from the first one and stops at the first valid status. allInv becomes
		// true only when the last index is reached with every status invalid. For example,
		// [expired, ok] stops at index 1 and stays false, while [expired, cancelled] ends true;
		// with no flights it stays false.
		for (int it = 0; it < count; it++) {
			if (invalidStatuses.contains(iti.getFlights().get(it).getStatus())) {
				allInv = (it == (count -1));
			} else {
				break;
			}
		}
		for (int m = 0; m < count; m++) {
			PaymentItemView piv = new PaymentItemView(getActivity());
			Flight f = iti.getFlights().get(m);
			// Flights with an invalid status are skipped unless all of them are invalid.
			// getPrices() is read at the same index m, so prices must line up with flights.
			if ((allInv) || (!invalidStatuses.contains(f.getStatus()))) {
			piv.setAirline(airdata.getDrawableId(f.getAirline(0)), f.getCarrier(0));

			PaymentPrice flightPrice = iti.getPrices().get(m);
			// Details 0, 1 and 2 are handled as adult, child and infant below; a null detail adds
			// no rows.
			for (int p = 0; p < 3; p++) {
				PaymentPriceDetail detail = flightPrice.getDetail(p);
				if (detail == null) {
					continue;
				}

				int argId = -1;
				switch (p) {
				case 0:
					String fareName = getString(R.string.fare);
					// The adult suffix is decided by the price's own adult count, while the rows
					// multiply by the itinerary's adult count.
					if (flightPrice.getAdultCount() > 1) {
						fareName += " (" + getString(R.string.adult) + ")";
						argId = R.string.adult;
					}

					// The adult fare row is built directly, so it appears even when the fare is
					// zero; the other charges go through addPriceLine and drop out at zero.
					PaymentRow pr = new PaymentRow(getActivity());
					pr.setValues(fareName, FormatUtils.formatPrice(pax, detail.getFare(), false) + " x " + iti.getAdults(), FormatUtils.formatPrice(pax, detail.getFare().multiply(BigDecimal.valueOf(iti.getAdults())), false));
					piv.addRow(pr);

					addPriceLine(piv, pax, detail.getTax(), iti.getAdults(), R.string.tax, argId);
					addPriceLine(piv, pax, detail.getFuel(), iti.getAdults(), R.string.fuel, argId);
					addPriceLine(piv, pax, detail.getInsurance(), iti.getAdults(), R.string.insurance, argId);
					addPriceLine(piv, pax, detail.getService(), iti.getAdults(), R.string.service, argId);
					addPriceLine(piv, pax, detail.getOthers(), iti.getAdults(), R.string.others, argId);

					break;
				case 1:
					argId = R.string.child;

					addPriceLine(piv, pax, detail.getFare(), iti.getChildren(), R.string.fare, argId);
					addPriceLine(piv, pax, detail.getTax(), iti.getChildren(), R.string.tax, argId);
					addPriceLine(piv, pax, detail.getFuel(), iti.getChildren(), R.string.fuel, argId);
					addPriceLine(piv, pax, detail.getInsurance(), iti.getChildren(), R.string.insurance, argId);
					addPriceLine(piv, pax, detail.getService(), iti.getChildren(), R.string.service, argId);
					addPriceLine(piv, pax, detail.getOthers(), iti.getChildren(), R.string.others, argId);

					break;
				case 2:
					argId = R.string.infant;

					addPriceLine(piv, pax, detail.getFare(), iti.getInfants(), R.string.fare, argId);
					addPriceLine(piv, pax, detail.getTax(), iti.getInfants(), R.string.tax, argId);
					addPriceLine(piv, pax, detail.getFuel(), iti.getInfants(), R.string.fuel, argId);
					addPriceLine(piv, pax, detail.getInsurance(), iti.getInfants(), R.string.insurance, argId);
					addPriceLine(piv, pax, detail.getService(), iti.getInfants(), R.string.service, argId);
					addPriceLine(piv, pax, detail.getOthers(), iti.getInfants(), R.string.others, argId);

					break;
				}
			}

			// The fee is charged per person, with adults, children and infants summed as the
			// count. For example, 2 + 1 + 1 gives 4 times the fee.
			if (flightPrice.getConvenienceFee().compareTo(BigDecimal.ZERO) != 0) {	
				BigDecimal factor = BigDecimal.ZERO;
				factor = factor.add(BigDecimal.valueOf(iti.getAdults()));
				factor = factor.add(BigDecimal.valueOf(iti.getChildren()));
				factor = factor.add(BigDecimal.valueOf(iti.getInfants()));

				addPriceLine(piv, pax, flightPrice.getConvenienceFee(), factor.intValue(), R.string.convenience_fee, -1);
			}

			boolean baggageTitleAdded = false;
			// Baggage is looked up by the flight's first carrier. Entry n is shown against contact
			// n, so the baggage list must line up with the contacts.
			List<Baggage> baggages = iti.getBaggageMap().get(f.getCarrier(0));
			if (baggages != null) {
				for (int n = 0; n < baggages.size(); n++) {
					Baggage bag = baggages.get(n);
					// Only bags with a positive price and a name other than "0" are listed; the
					// title row is added once, before the first of them.
					if ((bag.getPrice() > 0) && (!bag.getName().equals("0"))) {
						if (!baggageTitleAdded) {
							baggageTitleAdded = true;
							PaymentRow titleRow = new PaymentRow(getActivity());
							titleRow.showBaggageOnly();
							piv.addRow(titleRow);
						}

						PaymentRow baggageRow = new PaymentRow(getActivity());
						baggageRow.setValues(iti.getContacts().get(n).getFullName(), bag.getName() + getString(R.string.kg), FormatUtils.formatPrice(pax, bag.getPrice(), false));
						piv.addRow(baggageRow);
					}
				}
			}

			priceList.addView(piv);
			}
		} // for

		// compareTo returning 1 means the discount is strictly above zero; it goes in its own item
		// view after all flights.
		if (iti.getDiscount().compareTo(BigDecimal.ZERO) == 1) {
			PaymentRow disRow = new PaymentRow(getActivity());
			PaymentItemView disView = new PaymentItemView(getActivity());
			disRow.setValues(getString(R.string.discount), "", "-" + FormatUtils.formatPrice(pax, iti.getDiscount(), false));
			disView.addRow(disRow);
			disView.hide();
			priceList.addView(disView);
		}

		// Hold is offered only to a logged-in user, on an itinerary that is holdable, not issued
		// and not locked.
		if ((!airdata.isLoggedIn()) || (iti.isIssued()) || (!iti.isHoldable()) || (iti.isLocked())) {
			holdButton.setVisibility(View.GONE);
		}
		// For closed itineraries and the listed final statuses, the pay button is relabelled to
		// the detail text and hold is hidden.
		if ((iti.isClosed()) || (iti.getStatus().equals("cancelled")) || (iti.getStatus().equals("confirm")) || (iti.getStatus().equals("expired")) || (iti.getStatus().equals("issued"))) {
			payButton.setText(getString(R.string.detail));
			holdButton.setVisibility(View.GONE);
		}
		if (iti.isLocked()) {
			payButton.setText(getString(R.string.detail));
		}

		// Agents also see the amount due in the rebate fields, which otherwise keep their layout
		// visibility.
		if (airdata.isAgent()) {
			rebateText.setVisibility(View.VISIBLE);
			rebateLabelText.setVisibility(View.VISIBLE);
			rebateText.setText(FormatUtils.formatPrice(pax, iti.getAmountDue(), true));
		}
	} // showItinerary()

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (PaymentFragmentListener) activity;
		} catch (ClassCastException ccex) {
			throw new ClassCastException(activity.toString() + " must implement PaymentFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentview_payment, container, false);
		// Requires the application object to be an Airdata; showItinerary reads currencies, login
		// and agent state from it.
		airdata = (Airdata) getActivity().getApplicationContext();

		totalText = (TextView) rootView.findViewById(R.id.ipTotal);
		priceList = (LinearLayout) rootView.findViewById(R.id.ipList);
		rebateText = (TextView) rootView.findViewById(R.id.ipRebate);
		rebateLabelText = (TextView) rootView.findViewById(R.id.ipRebateText);
		holdButton = (Button) rootView.findViewById(R.id.holdBtn);
		payButton = (Button) rootView.findViewById(R.id.payBtn);

		// The saved itinerary is redrawn without forcing; priceShown is false on a new instance,
		// so it does draw.
		if (savedInstanceState != null) {
			itinerary = savedInstanceState.getParcelable("iti");
			showItinerary(itinerary, false);
		}

		// Called on both paths, after any restored itinerary has been shown.
		listener.onPaymentViewCreated();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("iti", itinerary);
		super.onSaveInstanceState(outState);
	}

}
