/*
 * Shows a country heading over a list of its popular cities, with one city view per entry.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Accity;

import java.util.List;

public class PopularCountryView extends RelativeLayout {
	private Context context;
	private TextView countryView;
	private LinearLayout cityList;

	public PopularCountryView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popular_item, this, true);
		countryView = (TextView)findViewById(R.id.popularCountry);
		cityList = (LinearLayout) findViewById(R.id.popularList);
	}
	
	/**
	 * Every element of cities must be an Accity, because each get is cast. Each call appends
	 * views, so a second call duplicates the city list rather than replacing it.
	 */
	public void setCountryCities(String country, List cities) {
		countryView.setText(country);
		for (int i = 0; i < cities.size(); i++) {
			CityItemView civ = new CityItemView(context);
			civ.setCity((Accity)cities.get(i));
			cityList.addView(civ);
		}
		invalidate();
		requestLayout();
	}
}
