/*
 * A compound view that wraps one CheckBox, inflated from R.layout.c_checkbox, and pairs it with an
 * airline name. Setting the name also labels the box and checks it. Callers read the checked state
 * or attach a listener, which is passed straight to the inner box.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alsavo.airpaz.R;

public class AirlineCheckBox extends RelativeLayout {
	private String airlineName;
	private CheckBox checkBox;

	public AirlineCheckBox(Context context) {
		this(context, null);
	}

	public AirlineCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated views to this layout, so findViewById below can find
		// ccb.
		li.inflate(R.layout.c_checkbox, this, true);

		checkBox = (CheckBox) findViewById(R.id.ccb);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}
	
	public String getAirlineName() {
		return airlineName;
	}
	
	public void setListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}
	
	public void setName(String name) {
		airlineName = name;
		checkBox.setText(airlineName);
		checkBox.setChecked(true);
	}
}
