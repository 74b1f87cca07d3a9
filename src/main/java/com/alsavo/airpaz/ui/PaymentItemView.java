/*
 * Draws one payment block: an airline logo and flight code above a table whose rows callers add
 * one at a time. hide collapses the logo, the code and the divider line so that only the table
 * remains.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alsavo.airpaz.R;

public class PaymentItemView extends RelativeLayout {
	private TextView flightCodeView;
	private ImageView airlineIcon;
	private TableLayout tableLayout;
	private RelativeLayout bigLine;

	public PaymentItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_payment_item, this, true);
		
		
		flightCodeView = (TextView)findViewById(R.id.ipFlightCode);
		airlineIcon = (ImageView)findViewById(R.id.ipAirline);
		
		tableLayout = (TableLayout)findViewById(R.id.ipTableLayout);
		bigLine = (RelativeLayout)findViewById(R.id.ipBigLine);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden header gives up its space and the table moves up.
	 */
	public void hide() {
		this.flightCodeView.setVisibility(View.GONE);
		this.airlineIcon.setVisibility(View.GONE);
		this.bigLine.setVisibility(View.GONE);
		invalidate();
		requestLayout();
	}
	
	public void setAirline(int resId, String code) {
		this.flightCodeView.setText(code);
		this.airlineIcon.setImageResource(resId);
		invalidate();
		requestLayout();
	}
	
	/**
	 * Rows go to the end of the table in call order. A row that already has a parent cannot be
	 * added here as well.
	 */
	public void addRow(TableRow row) {
		tableLayout.addView(row);
		invalidate();
		requestLayout();
	}
}
