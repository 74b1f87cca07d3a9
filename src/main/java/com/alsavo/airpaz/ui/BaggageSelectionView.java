/*
 * A compound row that shows a flight's route and code and lets the user choose a paid baggage
 * allowance from a spinner, or shows a free allowance instead. The constructor inflates
 * baggage_selection into this layout, caches its views, reads a route and a flight code from the
 * ResultCard styled attributes and seeds the option list with a no-baggage entry. Callers add
 * priced options with addBaggageOption, then call bindSpinner, which wraps that same list in an
 * adapter. The setters write to the text views, and setFreeBaggage replaces the spinner with a
 * free-allowance label.
 */
package com.alsavo.airpaz.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.StyleableIds;
import com.alsavo.airpaz.common.BaggageDetail;
import com.alsavo.airpaz.common.Passenger;
import com.alsavo.airpaz.helper.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class BaggageSelectionView extends LinearLayout {
	private Context context;
	private TextView routeText;
	private TextView flightCodeText;
	private TextView freeText;
	private Spinner baggageList;
	private String flightCode;
	private String route;
	/**
	 * Spinner labels in display order; position 0 is the no-baggage entry from the constructor, so
	 * spinner position n above 0 is the n-th option added.
	 */
	private List baggageOptions = new ArrayList();

	public BaggageSelectionView(Context context) {
		this(context, null);
	}

	public BaggageSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray attributes;
		
		this.context = context;
		
		attributes = context.getTheme().obtainStyledAttributes(
				attrs,
				StyleableIds.ResultCard,
		        0, 0);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.baggage_selection, this, true);

		routeText = (TextView)findViewById(R.id.baggageRouteText);
		flightCodeText = (TextView)findViewById(R.id.baggageFlightCodeText);
		freeText = (TextView)findViewById(R.id.baggageFreeText);
		baggageList = (Spinner)findViewById(R.id.baggageList);
		
		try {
			// Indices follow the order of StyleableIds.ResultCard: index 0 is read as the route
			// and index 1 as the flight code; these are stored but not written to the text views
			// here.
			flightCode = attributes.getString(1);
			route = attributes.getString(0);
		} finally {
	        // Recycled in finally so the TypedArray is handed back even if a read throws.
	        attributes.recycle();
	    }
		
		baggageOptions.add(
				getResources().getString(R.string.no_baggage));
	}
	
	@SuppressLint("NewApi")
	public void addBaggageOption(BaggageDetail baggage, Passenger currency) {
		// Label is the weight, the kg string, " - " and the price formatted with the given
		// Passenger's currency; a weight of 20 gives "20", then kg, then " - " and the price.
		baggageOptions.add(
				baggage.getWeight() +
				getResources().getString(R.string.kg) +
				" - " +
				FormatUtils.formatPrice(currency, baggage.getPrice(), true));
	}
	
	public void bindSpinner(String tag,
			AdapterView.OnItemSelectedListener listener,
			int index) {
		ArrayAdapter adapter;
		
		// The adapter is built over baggageOptions as it stands now, so every addBaggageOption
		// call belongs before this one.
		adapter = new ArrayAdapter(
				context, 
				R.layout.default_spinner, 
				baggageOptions);
		baggageList.setAdapter(adapter);
		baggageList.setTag(tag);
		// Replaces the spinner's layout id with the caller's index, so a listener shared by
		// several rows can tell them apart by id and tag; after this, R.id.baggageList no longer
		// finds this spinner.
		baggageList.setId(index);
		baggageList.setOnItemSelectedListener(listener);
	}
	
	public String getFlightCode() {
		return flightCode;
	}

	public String getRoute() {
		return route;
	}

	public void setFlightCode(String flightCode) {
		this.flightCode = flightCode;
		
		flightCodeText.setText(flightCode);
		this.invalidate();
		this.requestLayout();
	}

	public void setFreeBaggage(String freeBaggage) {
		freeText.setVisibility(View.VISIBLE);
		freeText.setText(
				getResources().getString(R.string.free) +
				" " +
				freeBaggage +
				getResources().getString(R.string.kg));
		// GONE removes the spinner from the layout, so the row shows only the free-allowance text.
		baggageList.setVisibility(View.GONE);

		this.invalidate();
		this.requestLayout();
	}

	public void setRoute(String route) {
		this.route = route;
		
		routeText.setText(route);
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * Index 0 selects the no-baggage entry; added options start at 1.
	 */
	public void setSelectedBaggage(int index) {
		baggageList.setSelection(index);
	}
}
