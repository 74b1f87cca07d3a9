/*
 * A list row showing one city's code and name, bound through setCity. It must be created with a
 * CityActivity context, since that activity becomes its click listener and can read the bound city
 * back with getAccity.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.CityActivity;
import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Accity;

public class CityItemView extends RelativeLayout {
	private TextView cityCodeView;
	private TextView cityNameView;
	private Accity city;
	
	public CityItemView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listview_item_city, this, true);
		
		cityCodeView = (TextView)findViewById(R.id.cityCode1);
		cityNameView = (TextView)findViewById(R.id.cityName);
		
		// The cast throws ClassCastException when the context is not a CityActivity.
		this.setOnClickListener((CityActivity)context);
	}
	
	public Accity getAccity() {
		return this.city;
	}

	public void setCity(Accity city) {
		String airports[];
		
		this.city = city;
		airports = city.getAirports();
		// A four-character code is shown as is, with the all-airports text after the city name;
		// any other length shows the first entry of getAirports() instead, so that array must not
		// be empty in that case.
		if (city.getCode().length() == 4) {
			cityCodeView.setText(city.getCode());
			cityNameView.setText(
					city.getCity() +
					" (" + getResources().getString(R.string.all_airports) + ")");
		} else {
			cityCodeView.setText(airports[0]);
			cityNameView.setText(city.getCity());
		}
			
		this.invalidate();
		this.requestLayout();
	}
}
