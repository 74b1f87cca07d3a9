/*
 * Adapts a list of Accity objects, building a new CityItemView for each row. The superclass gets
 * an array copy of the list, while getView reads the original list by position.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsavo.airpaz.common.Accity;

import java.util.List;

public class CityArrayAdapter extends ArrayAdapter {
	private List cities;
	private Context context;
	
	public CityArrayAdapter(Context context, int resource, List cities) {
		super(context, resource, cities.toArray(
				new Accity[cities.size()]));
		this.context = context;
		this.cities = cities;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityItemView cityItemView;
		
		// convertView is not reused, so each call inflates a fresh row.
		cityItemView = new CityItemView(context);
		cityItemView.setCity((Accity) cities.get(position));
		
		return cityItemView;
	}
}
