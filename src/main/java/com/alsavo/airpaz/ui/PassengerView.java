/*
 * A passenger row inflated from view_orders_card_pass, showing a number and a description text.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;

public class PassengerView extends RelativeLayout {

	public PassengerView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.view_orders_card_pass, this, true);
	    
	    passNumber = (TextView)this.findViewById(R.id.odPassNumber);
	    passText = (TextView)this.findViewById(R.id.odPassText);
	    
	}

	private TextView passNumber,passText;
	
	/**
	 * number is shown as given; OrderCardView passes a number starting at 1.
	 */
	public void setPassenger(int number,String desc)
	{
		// Concatenating with "" makes a String, so setText shows the number instead of treating
		// the int as a string resource id.
		passNumber.setText(""+number);
		passText.setText(desc);
	}
	
}
