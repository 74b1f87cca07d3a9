/*
 * A two-text row, a description and a value, inflated from selected_flight_nominal. Each setter
 * stores the string and copies it to its text view, and the getters return the stored copies,
 * which start as empty strings.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;

public class SelectedFlightNominal extends LinearLayout {
	private String desc = "";
	private String value = "";
	private TextView descView;
	private TextView valueView;
	
	public SelectedFlightNominal(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.selected_flight_nominal, this, true);
		descView = (TextView)findViewById(R.id.nominalDesc);
		valueView = (TextView)findViewById(R.id.nominalValue);
	}

	public String getDesc() {
		return desc;
	}

	public String getValue() {
		return value;
	}

	public void setDesc(String desc) {
		this.desc = desc;
		
		descView.setText(desc);
		// Redraws and re-measures the row, since the new text may change its size.
		this.invalidate();
		this.requestLayout();
	}

	public void setValue(String value) {
		this.value = value;
		
		valueView.setText(value);
		this.invalidate();
		this.requestLayout();
	}
}
