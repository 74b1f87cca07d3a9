/*
 * Shows the user's chosen depart and return flights in a summary panel: times, airports, airline
 * logos, fare rows per passenger type, baggage charges and a grand total. The host activity must
 * implement SelectedFragmentListener, and its application context must be an Airdata. The host
 * calls showSelection with a two-slot flight array (0 depart, 1 return), a crawl-result flag, a
 * baggage list and a 6x4 baggage-choice grid. showSelection passes these to showLegSummary,
 * showNominalFares (through addFareRows), showBaggage and updateTotal. These rely on the views,
 * passenger counts and trip type that onCreateView loads, the counts and trip type coming from
 * shared preferences. Flights, crawl flag, baggage list and grid are saved in onSaveInstanceState
 * and restored in onCreateView, which redraws the selection and then calls onSelectionReady.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Baggage;
import com.alsavo.airpaz.common.BaggageDetail;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.SelectedFlightNominal;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectedFlightFragment extends Fragment {

	private View rootView;
	/**
	 * The attached activity, cast in onAttach; onCreateView calls its onSelectionReady once the
	 * views exist.
	 */
	private SelectedFragmentListener listener;
	/**
	 * Parses the dd-MM-yyyy depart and return date strings read from shared preferences.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
			Locale.ENGLISH);

	private TextView emptyText, totalText;
	private Button bookNowButton, continueButton, departCancelButton,
			returnCancelButton;
	private RelativeLayout departBaggageWrap1, departBaggageWrap2,
			returnBaggageWrap1, returnBaggageWrap2, departCancelLine,
			returnCancelLine;
	private TextView departBaggageValue1, departBaggageValue2,
			returnBaggageValue1, returnBaggageValue2;
	private LinearLayout mainWrap, departNominalWrap1, departNominalWrap2,
			returnNominalWrap1, returnNominalWrap2, departWrap, returnWrap;

	private TextView departDate, departCode1, departureCityCode1,
			departureTime1, arrivalCityCode1, arrivalTime1, departPlusOne1,
			departTransit, returnDate, returnCode1, returnDepartureCityCode1,
			returnDepartureTime1, returnArrivalCityCode1, returnArrivalTime1,
			returnPlusOne1, returnTransit, departCode2, departureCityCode2,
			departureTime2, arrivalCityCode2, arrivalTime2, departPlusOne2,
			returnCode2, returnDepartureCityCode2, returnDepartureTime2,
			returnArrivalCityCode2, returnArrivalTime2, returnPlusOne2,
			departPromo, returnPromo;

	private ImageView departLogo1, departLogo2, returnLogo1, returnLogo2;

	private LinearLayout departSecondWrap, returnSecondWrap;

	/**
	 * The application context cast in onAttach; it supplies airline logo drawables and the
	 * currency used when formatting prices.
	 */
	private Airdata airdata;

	/**
	 * Raw list whose elements are cast to Baggage; each element's passenger index picks a column
	 * of selectedBaggage.
	 */
	private ArrayList baggageList;

	/**
	 * Slot 0 is the depart flight and slot 1 the return flight; either may be null.
	 */
	private Flight[] flights;
	/**
	 * showLegSummary sets slot 0 or 1 to true when that leg is drawn.
	 */
	private boolean[] legSelected = { false, false };
	/**
	 * Read from the "isResultpage" argument; false hides the cancel controls and shows the
	 * book-now button.
	 */
	private boolean resultPage = false;
	/**
	 * Kept only so onSaveInstanceState can store it and onCreateView can hand it back to
	 * showSelection.
	 */
	private boolean crawlOk;
	/**
	 * onCreateView overwrites these from preferences. tripType is 1 for a round trip and 0 for one
	 * way, and the return leg is drawn only when it is 1.
	 */
	private int adultCount = 1, childCount = 0, infantCount = 0, tripType = 1;
	/**
	 * Column is the segment slot used by showBaggage: 0 and 1 are the depart segments, 2 and 3 the
	 * return segments. Each of the six rows holds a 1-based index into that segment's baggage
	 * details, and 0 means nothing is chosen.
	 */
	private Integer[][] selectedBaggage = new Integer[6][4];

	/**
	 * Fragments need a public no-argument constructor so Android can re-create them, for example
	 * after a configuration change.
	 */
	public SelectedFlightFragment() {

	}

	// fill in fare details for the selection box
	private void showNominalFares(int departOrReturn, Flight flight, int adult,
			int child, int infant) {
		// Any value other than 0 fills the return boxes. A Flight of trip type 3 has a second
		// segment through a connection airport, so its fares go into the second box with segment
		// type 1.
		if (departOrReturn == 0) {
			addFareRows(flight, 0, adult, child, infant, departNominalWrap1);
			if (flight.getTripType() == 3) {
				addFareRows(flight, 1, adult, child, infant, departNominalWrap2);
			}
		} else {
			addFareRows(flight, 0, adult, child, infant, returnNominalWrap1);
			if (flight.getTripType() == 3) {
				addFareRows(flight, 1, adult, child, infant,
						returnNominalWrap2);
			}
		}
	}

	// fill in the selected leg info for the selection box
	private void showLegSummary(int departOrReturn, Flight flight, String date) {
		// update the boolean value to indicate that the leg has been selected
		legSelected[departOrReturn] = true;
		// show the selection box
		mainWrap.setVisibility(View.VISIBLE);
		// The placeholder text is hidden as soon as either leg is shown.
		emptyText.setVisibility(View.GONE);
		// Do some logo fiddles
		switch (departOrReturn) {
		case 0:
			departWrap.setVisibility(View.VISIBLE);
			// An empty or malformed date throws ParseException. The exception is only printed, so
			// the date label keeps its old text while the rest of the leg is still filled in.
			try {
				Date departDateValue = dateFormat.parse(date);
				departDate.setText(getString(R.string.depart) + " - "
						+ FormatUtils.formatDate(departDateValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// getAirline(0) and getCarrier(0) describe the first segment; index 1 is used below
			// only for a type-3 flight.
			departLogo1.setImageResource(airdata.getDrawableId(flight
					.getAirline(0)));
			departCode1.setText(flight.getCarrier(0));
			departureCityCode1.setText(flight.getOriginAirport()
					.getDestinationAirport());
			departureTime1.setText(FormatUtils.formatTimeString(flight
					.getLegTime(0, 0)));
			arrivalTime1.setText(FormatUtils.formatTimeString(flight.getLegTime(
					0, 1)));
			// A departure date and arrival date that differ on the first segment add the plus-one
			// marker, for example leaving at 23:00 and landing at 01:30. The marker is cleared
			// otherwise so an earlier flight's marker does not remain.
			if (!flight.getLegDate(0, 0).equals(flight.getLegDate(0, 1))) {
				departPlusOne1.setText(getString(R.string.plus_one));
			} else {
				departPlusOne1.setText("");
			}
			// Type 2 only reveals the transit label; the layout stays a single row and the default
			// branch below handles it.
			if (flight.getTripType() == 2) {
				departTransit.setVisibility(View.VISIBLE);
			}
			switch (flight.getTripType()) {
			case 3:
				// Type 3 reveals the second row. The first row then ends at the connection
				// airport, and the second row runs from the connection to the final destination.
				departSecondWrap.setVisibility(View.VISIBLE);
				departLogo2.setImageResource(airdata.getDrawableId(flight
						.getAirline(1)));
				departCode2.setText(flight.getCarrier(1));
				arrivalCityCode1.setText(flight.getConnectionAirport()
						.getDestinationAirport());
				// the arrival at the connection is leg 1's second time, the final arrival leg 0's
				arrivalTime1.setText(FormatUtils.formatTimeString(flight.getLegTime(1, 1)));
				departureCityCode2.setText(flight.getConnectionAirport()
						.getDestinationAirport());
				departureTime2.setText(FormatUtils.formatTimeString(flight.getLegTime(1, 0)));
				arrivalCityCode2.setText(flight.getDestinationAirport()
						.getDestinationAirport());
				arrivalTime2.setText(FormatUtils.formatTimeString(flight.getLegTime(0, 1)));
				// Same plus-one check as the first row, applied to segment 1's departure and
				// arrival dates.
				if (!flight.getLegDate(1, 0).equals(flight.getLegDate(1, 1))) {
					departPlusOne2.setText(getString(R.string.plus_one));
				} else {
					departPlusOne2.setText("");
				}
				break;
			default:
				// Hiding the second row here keeps a previously shown type-3 flight from lingering
				// when a one-segment flight replaces it.
				departSecondWrap.setVisibility(View.GONE);
				arrivalCityCode1.setText(flight.getDestinationAirport()
						.getDestinationAirport());
				break;
			}

			break;
		// Mirrors the depart branch, writing into the return views and the return date label.
		case 1:
			returnWrap.setVisibility(View.VISIBLE);
			try {
				Date returnDateValue = dateFormat.parse(date);
				returnDate.setText(getString(R.string.returns) + " - "
						+ FormatUtils.formatDate(returnDateValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			returnLogo1.setImageResource(airdata.getDrawableId(flight
					.getAirline(0)));
			returnCode1.setText(flight.getCarrier(0));
			returnDepartureCityCode1.setText(flight.getOriginAirport()
					.getDestinationAirport());
			returnDepartureTime1.setText(FormatUtils.formatTimeString(flight.getLegTime(0, 0)));
			returnArrivalTime1.setText(FormatUtils.formatTimeString(flight.getLegTime(0, 1)));
			if (!flight.getLegDate(0, 0).equals(flight.getLegDate(0, 1))) {
				returnPlusOne1.setText(getString(R.string.plus_one));
			} else {
				returnPlusOne1.setText("");
			}
			if (flight.getTripType() == 2) {
				returnTransit.setVisibility(View.VISIBLE);
			}
			switch (flight.getTripType()) {
			case 3:
				returnSecondWrap.setVisibility(View.VISIBLE);
				returnLogo2.setImageResource(airdata.getDrawableId(flight
						.getAirline(1)));
				returnCode2.setText(flight.getCarrier(1));
				returnDepartureCityCode2.setText(flight.getConnectionAirport()
						.getDestinationAirport());
				returnArrivalCityCode1.setText(flight.getConnectionAirport()
						.getDestinationAirport());
				returnArrivalTime1.setText(FormatUtils.formatTimeString(flight.getLegTime(1, 1)));
				returnDepartureTime2.setText(FormatUtils.formatTimeString(flight.getLegTime(1, 0)));
				returnArrivalCityCode2.setText(flight.getDestinationAirport()
						.getDestinationAirport());
				returnArrivalTime2.setText(FormatUtils.formatTimeString(flight.getLegTime(0, 1)));
				if (!flight.getLegDate(1, 0).equals(flight.getLegDate(1, 1))) {
					returnPlusOne2.setText(getString(R.string.plus_one));
				} else {
					returnPlusOne2.setText("");
				}
				break;
			default:
				// As in the depart branch, a one-segment flight hides the second row and ends the
				// first row at the final destination.
				returnSecondWrap.setVisibility(View.GONE);
				returnArrivalCityCode1.setText(flight.getDestinationAirport()
						.getDestinationAirport());
			}
			break;
		// Only 0 and 1 get this far, because any other index already fails at the legSelected
		// write.
		default:
		}
	}

	// What to show on the nominal boxes
	private void addFareRows(Flight flight, int segmentType, int adultCount,
			int childCount, int infantCount, LinearLayout wrapper) {
		// clean up the wrapper first if there are things in it
		wrapper.removeAllViews();
		// add the base fare first
		SelectedFlightNominal adultRow = new SelectedFlightNominal(
				getActivity());
		// The first argument of calculateLegPrice picks the passenger type (0 adult, 1 child, 2
		// infant), and the unit price is multiplied by the count. For example, 2 adults at 150.00
		// give 300.00. The adult row is added even when the count is 0.
		adultRow.setDesc(adultCount + " " + getString(R.string.adult));
		adultRow.setValue(FormatUtils.formatPrice(
				airdata.getCurrencies().get(airdata.getCurrencyCode()),
				flight.calculateLegPrice(0, false, segmentType).multiply(
						BigDecimal.valueOf(adultCount)), false));
		wrapper.addView(adultRow);
		// Child and infant rows appear only for a positive count.
		if (childCount > 0) {
			SelectedFlightNominal childRow = new SelectedFlightNominal(
					getActivity());
			childRow.setDesc(childCount + " " + getString(R.string.child));
			childRow.setValue(FormatUtils.formatPrice(
					airdata.getCurrencies().get(airdata.getCurrencyCode()),
					flight.calculateLegPrice(1, false, segmentType).multiply(
							BigDecimal.valueOf(childCount)), false));
			wrapper.addView(childRow);
		}
		if (infantCount > 0) {
			SelectedFlightNominal infantRow = new SelectedFlightNominal(
					getActivity());
			infantRow.setDesc(infantCount + " " + getString(R.string.infant));
			infantRow.setValue(FormatUtils.formatPrice(airdata.getCurrency(),
					flight.calculateLegPrice(2, false, segmentType).multiply(
							BigDecimal.valueOf(infantCount)), false));
			wrapper.addView(infantRow);
		}
		// start calculating the convenience fee
		if (!flight.getTaxIncluded()) {
			// check if unitPrice is 0
			if (flight.getUnitTotal(segmentType).compareTo(BigDecimal.ZERO) != 0) {
				// The per-passenger fee is the segment's unit total less the flight's total
				// amount, charged to adults and children but not infants. For example, a unit
				// total of 120 and a total amount of 100 give 20, and with 2 adults and 1 child
				// the row shows 60.
				BigDecimal convenienceFee = flight.getUnitTotal(segmentType);
				if (flight.getTotalAmount() != BigDecimal.ZERO) {
					convenienceFee = convenienceFee.subtract(flight
							.getTotalAmount());
				}
				SelectedFlightNominal convRow = new SelectedFlightNominal(
						getActivity());
				convRow.setDesc(getString(R.string.convenience_fee));
				convRow.setValue(FormatUtils.formatPrice(airdata.getCurrency(),
						convenienceFee.multiply(BigDecimal
								.valueOf(adultCount + childCount)), false));
				wrapper.addView(convRow);
			}
		}
		// discount
		if (flight.getPromoId() != -1) {
			// check if discount is above 0
			BigDecimal discTotal = flight.getAdjustment(0)
					.multiply(BigDecimal.valueOf(adultCount))
					.add(flight.getAdjustment(1).multiply(
							BigDecimal.valueOf(childCount)));
			// A promo id other than -1 marks an adjusted fare. Adjustments exist for adults and
			// children only, e.g. 10 x 2 + 5 x 1 = 25. The row is shown, prefixed with a minus
			// sign, only when the sum is strictly positive.
			if (discTotal.compareTo(BigDecimal.ZERO) == 1) {
				SelectedFlightNominal discRow = new SelectedFlightNominal(
						getActivity());
				// The sign is added as text in front of the formatted positive amount.
				discRow.setDesc(getString(R.string.discount));
				discRow.setValue("-"
						+ FormatUtils.formatPrice(airdata.getCurrency(),
								discTotal, false));
				wrapper.addView(discRow);
			}
		}
	}

	// for baggage details
	public void showBaggage(int id, List baggageList, Integer[][] selectedBag) {
		// id is the segment slot 0 to 3 and picks which baggage row and value text to update.
		RelativeLayout wrapper = null;
		TextView displayText = null;
		List<BaggageDetail> details = null;
		// Every call in this class passes this.selectedBaggage, so the grid read below is the same
		// array as the field.
		if (selectedBag != null) {
			// re-initialize selected baggage details
			selectedBaggage = selectedBag;
		}
		// An id outside 0 to 3 leaves wrapper and displayText null.
		switch (id) {
		case 0:
			wrapper = departBaggageWrap1;
			displayText = departBaggageValue1;
			break;
		case 1:
			wrapper = departBaggageWrap2;
			displayText = departBaggageValue2;
			break;
		case 2:
			wrapper = returnBaggageWrap1;
			displayText = returnBaggageValue1;
			break;
		case 3:
			wrapper = returnBaggageWrap2;
			displayText = returnBaggageValue2;
			break;
		}
		BigDecimal baggageTotal = BigDecimal.ZERO;
		// get the details from the respective Baggage
		for (int j = 0; j < baggageList.size(); j++) {
			if (((Baggage) baggageList.get(j)).getPassengerIndex() == id) {
				details = ((Baggage) baggageList.get(j)).getDetails();
				break;
			}
		}
		// use id as tracking of the segment
		for (int i = 0; i < 6; i++) {
			// Choices are 1-based, so a stored 2 reads details.get(1). For example, choices of 2
			// and 1 in one column, priced 25 and 10, give a total of 35.
			if (selectedBag[i][id] != 0) {
				baggageTotal = baggageTotal.add(details.get(
						selectedBag[i][id] - 1).getPrice());
			}
		}
		// change the text value
		if (baggageTotal.compareTo(BigDecimal.ZERO) != 0) {
			displayText.setText(FormatUtils.formatPrice(
					airdata.getCurrencies().get(airdata.getCurrencyCode()),
					baggageTotal, false));
			wrapper.setVisibility(View.VISIBLE);
		} else {
			wrapper.setVisibility(View.GONE);
		}
	}

	// crawl result showing button
	public void setContinueVisible(boolean passOrFail) {
		// Unlike showSelection, which only ever reveals the button, this also hides it on a failed
		// result.
		if (passOrFail) {
			continueButton.setVisibility(View.VISIBLE);
		} else {
			continueButton.setVisibility(View.GONE);
		}
	}

	// depart price addition
	public void updateTotal(Flight[] flights, List baggageList) {
		// Passenger counts come from the fields loaded in onCreateView, not from the parameters,
		// so this must run after onCreateView.
		BigDecimal totalValue = BigDecimal.ZERO;
		if(flights[0] != null){
			// Each flight contributes calculateTotal for segment 0 plus segment 1. For a promo
			// flight, the adult and child adjustments and then the flight's total amount are
			// subtracted. For example, 300 with adjustment 10 for each of 2 adults and a total
			// amount of 5 gives 275.
			totalValue = totalValue
					.add(flights[0].calculateTotal(adultCount, childCount,
							infantCount, 0)).add(
							flights[0].calculateTotal(adultCount, childCount,
									infantCount, 1));
			if (flights[0].getPromoId() != -1) {
				// deduct discount from the total value
				totalValue = totalValue
						.subtract(flights[0].getAdjustment(0).multiply(
								BigDecimal.valueOf(adultCount)))
						.subtract(flights[0].getAdjustment(1).multiply(
								BigDecimal.valueOf(childCount)));
				// and minus the total amount
				totalValue = totalValue.subtract(flights[0].getTotalAmount());
			}
		}

		// return price addition
		if (flights[1] != null) {
			// Unlike showSelection, the return flight is added whenever the slot is non-null,
			// whatever tripType holds.
			totalValue = totalValue
					.add(flights[1].calculateTotal(adultCount, childCount,
							infantCount, 0)).add(
							flights[1].calculateTotal(adultCount, childCount,
									infantCount, 1));
			if (flights[1].getPromoId() != -1) {
				// deduct discount from the total value
				totalValue = totalValue
						.subtract(flights[1].getAdjustment(0).multiply(
								BigDecimal.valueOf(adultCount)))
						.subtract(flights[1].getAdjustment(1).multiply(
								BigDecimal.valueOf(childCount)));
				// and minus the total amount
				totalValue = totalValue.subtract(flights[1].getTotalAmount());
			}
		}

		// baggage price addition
		if (baggageList != null) {
			// Reads the selectedBaggage field, not a parameter, so showSelection stores the grid
			// before calling this. Each nonzero choice v in a Baggage's passenger-index column
			// adds the price of its detail v-1; that index must be 0 to 3 to fit the columns.
			if (baggageList.size() > 0) {
				for (int i = 0; i < baggageList.size(); i++) {
					for (int j = 0; j < 6; j++) {
						if (selectedBaggage[j][((Baggage) baggageList.get(i))
								.getPassengerIndex()] != 0) {
							Baggage currentBaggage = ((Baggage) baggageList
									.get(i));
							totalValue = totalValue.add(currentBaggage
									.getDetails()
									.get(selectedBaggage[j][currentBaggage
											.getPassengerIndex()] - 1).getPrice());
						}
					}
				}
			}
		}
		totalText.setText(FormatUtils.formatPrice(airdata.getCurrency(),
				totalValue, true));
	}

	// show the selected flights, fares, baggage and total
	public void showSelection(Flight[] flights, boolean passOrFail,
			ArrayList baggageList, Integer[][] selectedBaggage) {
		// Views and counts must already be set up by onCreateView, and the fragment must be
		// attached, because getActivity() is read below. The fields stored here are what
		// onSaveInstanceState writes out.
		this.flights = flights;
		this.crawlOk = passOrFail;
		this.baggageList = baggageList;
		// A null grid keeps the one already held, such as the one restored in onCreateView.
		if (selectedBaggage != null) {
			this.selectedBaggage = selectedBaggage;
		}
		SharedPreferences sp = getActivity().getSharedPreferences(
				getString(R.string.main_pref), Context.MODE_PRIVATE);
		// show continue button when the crawl passes
		if (passOrFail) {
			// A false flag does not hide the button here; setContinueVisible does that.
			continueButton.setVisibility(View.VISIBLE);
		}
		if (flights[0] != null) {
			// show the selected depart info if exists
			showLegSummary(0, flights[0],
					sp.getString(getString(R.string.pref_dptdate), ""));
			showNominalFares(0, flights[0], adultCount, childCount, infantCount);
			// if baggageList != null do the baggage calculation
			if (baggageList != null && baggageList.size() != 0) {
				// show depart baggage
				showBaggage(0, baggageList, this.selectedBaggage);
				// show depart second baggage
				if (flights[0].getTripType() == 3) {
					showBaggage(1, baggageList, this.selectedBaggage);
				}
			}
		}
		// The return leg is drawn only for a round trip (tripType 1), even when a return flight is
		// present.
		if (flights[1] != null && tripType == 1) {
			// show return selected info if exists
			showLegSummary(1, flights[1],
					sp.getString(getString(R.string.pref_rtndate), ""));
			showNominalFares(1, flights[1], adultCount, childCount, infantCount);
			// if baggageList != null do the baggage calculation
			if (baggageList != null && baggageList.size() != 0) {
				// show return baggage
				showBaggage(2, baggageList, this.selectedBaggage);
				// show return second baggage
				if (flights[1].getTripType() == 3) {
					showBaggage(3, baggageList, this.selectedBaggage);
				}
			}
		}
		// The total is computed only when at least one leg is present.
		if (flights[0] != null || flights[1] != null) {
			updateTotal(flights, baggageList);
		}
	}

	// ===============================
	// MUST ATTACH TO A FRAGMENT HOLDER
	// ===============================
	@Override
	public void onAttach(Activity activity) {
		// Both casts share one try block, so a failure of either one, including the Airdata cast,
		// is rethrown with the listener message.
		super.onAttach(activity);
		try {
			listener = (SelectedFragmentListener) activity;
			airdata = (Airdata) activity.getApplicationContext();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SelectedFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragmentview_selected, container,
				false);
		mainWrap = (LinearLayout) rootView.findViewById(R.id.mainSelectedWrap);
		emptyText = (TextView) rootView.findViewById(R.id.emptySelectedWrap);
		departCancelButton = (Button) rootView.findViewById(R.id.departCancel);
		returnCancelButton = (Button) rootView.findViewById(R.id.returnCancel);

		// =================================
		// set text view on selection wrapper
		// =================================
		departWrap = (LinearLayout) rootView.findViewById(R.id.selDepartWrap);
		returnWrap = (LinearLayout) rootView.findViewById(R.id.selReturnWrap);
		departDate = (TextView) rootView.findViewById(R.id.selDepartDate);
		departLogo1 = (ImageView) rootView.findViewById(R.id.selDepartLogo1);
		departCode1 = (TextView) rootView.findViewById(R.id.selDepartCode1);
		departureCityCode1 = (TextView) rootView.findViewById(R.id.selDptDepartureCityCode1);
		departureTime1 = (TextView) rootView.findViewById(R.id.selDptDepartureTime1);
		arrivalCityCode1 = (TextView) rootView.findViewById(R.id.selDptArrivalCityCode1);
		arrivalTime1 = (TextView) rootView.findViewById(R.id.selDptArrivalTime1);
		departSecondWrap = (LinearLayout) rootView
				.findViewById(R.id.departSelected2);
		departLogo2 = (ImageView) rootView.findViewById(R.id.selDepartLogo2);
		departCode2 = (TextView) rootView.findViewById(R.id.selDepartCode2);
		departureCityCode2 = (TextView) rootView.findViewById(R.id.selDptDepartureCityCode2);
		departureTime2 = (TextView) rootView.findViewById(R.id.selDptDepartureTime2);
		arrivalCityCode2 = (TextView) rootView.findViewById(R.id.selDptArrivalCityCode2);
		arrivalTime2 = (TextView) rootView.findViewById(R.id.selDptArrivalTime2);
		departPlusOne1 = (TextView) rootView.findViewById(R.id.selDepartAdd1);
		departPlusOne2 = (TextView) rootView.findViewById(R.id.selDepartAdd2);
		departTransit = (TextView) rootView.findViewById(R.id.isTransitDepart);
		departPromo = (TextView) rootView.findViewById(R.id.selDptPromoText);
		returnDate = (TextView) rootView.findViewById(R.id.selReturnDate);
		returnLogo1 = (ImageView) rootView.findViewById(R.id.selReturnLogo1);
		returnCode1 = (TextView) rootView.findViewById(R.id.selReturnCode1);
		returnDepartureCityCode1 = (TextView) rootView.findViewById(R.id.selRtnDepartureCityCode1);
		returnDepartureTime1 = (TextView) rootView.findViewById(R.id.selRtnDepartureTime1);
		returnArrivalCityCode1 = (TextView) rootView.findViewById(R.id.selRtnArrivalCityCode1);
		returnArrivalTime1 = (TextView) rootView.findViewById(R.id.selRtnArrivalTime1);
		returnSecondWrap = (LinearLayout) rootView
				.findViewById(R.id.returnSelected2);
		returnLogo2 = (ImageView) rootView.findViewById(R.id.selReturnLogo2);
		returnCode2 = (TextView) rootView.findViewById(R.id.selReturnCode2);
		returnDepartureCityCode2 = (TextView) rootView.findViewById(R.id.selRtnDepartureCityCode2);
		returnDepartureTime2 = (TextView) rootView.findViewById(R.id.selRtnDepartureTime2);
		returnArrivalCityCode2 = (TextView) rootView.findViewById(R.id.selRtnArrivalCityCode2);
		returnArrivalTime2 = (TextView) rootView.findViewById(R.id.selRtnArrivalTime2);
		returnPlusOne1 = (TextView) rootView.findViewById(R.id.selReturnAdd1);
		returnPlusOne2 = (TextView) rootView.findViewById(R.id.selReturnAdd2);
		returnTransit = (TextView) rootView.findViewById(R.id.isTransitReturn);
		returnPromo = (TextView) rootView.findViewById(R.id.selRtnPromoText);
		// Nominals
		departNominalWrap1 = (LinearLayout) rootView
				.findViewById(R.id.selDptNominalWrap1);
		departNominalWrap2 = (LinearLayout) rootView
				.findViewById(R.id.selDptNominalWrap2);
		returnNominalWrap1 = (LinearLayout) rootView
				.findViewById(R.id.selRtnNominalWrap1);
		returnNominalWrap2 = (LinearLayout) rootView
				.findViewById(R.id.selRtnNominalWrap2);
		// baggages
		departBaggageWrap1 = (RelativeLayout) rootView
				.findViewById(R.id.selDptBaggageWrap1);
		departBaggageWrap2 = (RelativeLayout) rootView
				.findViewById(R.id.selDptBaggageWrap2);
		returnBaggageWrap1 = (RelativeLayout) rootView
				.findViewById(R.id.selRtnBaggageWrap1);
		returnBaggageWrap2 = (RelativeLayout) rootView
				.findViewById(R.id.selRtnBaggageWrap2);
		departBaggageValue1 = (TextView) rootView
				.findViewById(R.id.selDptBaggageValue1);
		departBaggageValue2 = (TextView) rootView
				.findViewById(R.id.selDptBaggageValue2);
		returnBaggageValue1 = (TextView) rootView
				.findViewById(R.id.selRtnBaggageValue1);
		returnBaggageValue2 = (TextView) rootView
				.findViewById(R.id.selRtnBaggageValue2);
		// cancels
		departCancelLine = (RelativeLayout) rootView
				.findViewById(R.id.departCancelLine);
		returnCancelLine = (RelativeLayout) rootView
				.findViewById(R.id.returnCancelLine);
		// ===============================================
		// set button on selection wrapper for result page
		// ===============================================
		totalText = (TextView) rootView.findViewById(R.id.total);
		bookNowButton = (Button) rootView.findViewById(R.id.bookNowBtn);
		continueButton = (Button) rootView.findViewById(R.id.continueBtn);

		// initialize numbers
		SharedPreferences sp = getActivity().getSharedPreferences(
				getString(R.string.main_pref), Context.MODE_PRIVATE);
		// Adults default to 1 so a fresh install still prices one passenger.
		adultCount = sp.getInt(getString(R.string.pref_adult), 1);
		// Child and infant counts default to 0 when the preference is missing.
		childCount = sp.getInt(getString(R.string.pref_child), 0);
		infantCount = sp.getInt(getString(R.string.pref_infant), 0);
		// 0 = one way, 1 = round trip. Default 1
		if (sp.getString(getString(R.string.pref_triptype), "round-trip")
				.equals("one-way")) {
			tripType = 0;
		}

		// get the promo texts
		String departPromoText = sp.getString(
				getString(R.string.pref_promo_text_depart), "");
		String returnPromoText = sp.getString(
				getString(R.string.pref_promo_text_return), "");

		// hide button on event book now
		Bundle bundle = getArguments();
		// Without arguments nothing here changes the buttons and resultPage stays false.
		if (bundle != null) {
			// A missing key counts as a result page.
			resultPage = bundle.getBoolean("isResultpage", true);
			if (!resultPage) {
				departCancelButton.setVisibility(View.GONE);
				departCancelLine.setVisibility(View.GONE);
				returnCancelButton.setVisibility(View.GONE);
				returnCancelLine.setVisibility(View.GONE);
				bookNowButton.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
			} else {
				// Promo texts appear only on the result page, and an empty stored text leaves the
				// label as the layout defines it.
				if (!departPromoText.equals("")) {
					departPromo.setVisibility(View.VISIBLE);
					departPromo.setText(departPromoText);
				}
				if (!returnPromoText.equals("")) {
					returnPromo.setVisibility(View.VISIBLE);
					returnPromo.setText(returnPromoText);
				}
			}
		}

		// restore saved state
		if (savedInstanceState != null) {
			// restore the flight
			Parcelable[] flightArray = savedInstanceState
					.getParcelableArray("flight");
			// getParcelableArray returns Parcelable[], which cannot be cast straight to Flight[];
			// copyOf builds a real Flight[] from its elements.
			if (flightArray != null) {
				flights = Arrays.copyOf(flightArray, flightArray.length,
						Flight[].class);
			}

			crawlOk = savedInstanceState.getBoolean("isCrawlOK");
			baggageList = savedInstanceState
					.getParcelableArrayList("baggage");
			// restore the selected baggage
			for (int i = 0; i < 6; i++) {
				// Each grid row is saved under "selected" plus its index. A missing row is rebuilt
				// as four zeros so the != 0 checks do not unbox null.
				Object[] selectedLocal = (Object[]) savedInstanceState
						.getSerializable("selected" + i);
				if(selectedLocal != null){
					selectedBaggage[i] = Arrays.copyOf(selectedLocal,
							selectedLocal.length, Integer[].class);
				}else{
					selectedBaggage[i] = new Integer[4];
					for (int j = 0; j < 4; j++) {
						selectedBaggage[i][j] = 0;
					}
				}
			}

			// The selection is redrawn only when flights were saved; the views exist by this
			// point.
			if (flights != null) {
				showSelection(flights, crawlOk, baggageList, selectedBaggage);
			}

		} else {
			// initialize the selected baggage, in a new array: the one showSelection was given is
			// the host's, whose choices must stay
			selectedBaggage = new Integer[6][4];
			// A new Integer[][] holds nulls, and the != 0 checks would fail unboxing them, so
			// every cell is set to 0.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 4; j++) {
					selectedBaggage[i][j] = 0;
				}
			}
		}
		// Called last, after the views and state are ready, so the host can call showSelection
		// from this callback.
		listener.onSelectionReady();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save the current flight
		outState.putParcelableArray("flight", flights);
		outState.putBoolean("isCrawlOK", crawlOk);
		outState.putParcelableArrayList("baggage", baggageList);
		// save the baggage information here
		for (int i = 0; i < 6; i++) {
			// Rows are stored one by one as Serializable Integer arrays, and onCreateView reads
			// them back as Object[] and copies them into Integer[].
			outState.putSerializable("selected" + i, selectedBaggage[i]);
		}
		super.onSaveInstanceState(outState);
	}
}
