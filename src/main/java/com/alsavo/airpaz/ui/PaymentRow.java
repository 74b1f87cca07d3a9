/*
 * One table row of a payment breakdown, with description, amount and subtotal cells, which can be
 * switched to show only a baggage note instead.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.alsavo.airpaz.R;

public class PaymentRow extends TableRow {
	private TextView descView;
	private TextView nominalView;
	private TextView subtotalView;
	private TableRow baggageRow;

	public PaymentRow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tablerow_payment, this, true);
		
		
		descView = (TextView)findViewById(R.id.ipDesc);
		nominalView = (TextView)findViewById(R.id.ipNominal);
		subtotalView = (TextView)findViewById(R.id.ipSubtotal);
		baggageRow = (TableRow)findViewById(R.id.ipBaggageText);
	}
	
	/**
	 * Shows the baggage row and collapses the three value cells. Nothing here makes them visible
	 * again, so a later setValues fills cells that stay hidden.
	 */
	public void showBaggageOnly() {
		this.baggageRow.setVisibility(View.VISIBLE);
		this.descView.setVisibility(View.GONE);
		this.nominalView.setVisibility(View.GONE);
		this.subtotalView.setVisibility(View.GONE);
		invalidate();
		requestLayout();
	}
	
	/**
	 * Each string goes straight into its cell, with no formatting here.
	 */
	public void setValues(String desc, String value, String subTotal) {
		descView.setText(desc);
		nominalView.setText(value);
		subtotalView.setText(subTotal);
		invalidate();
		requestLayout();
	}


}
