/*
 * Shows a notification settings screen with two toggleable options, price alerts and flight
 * reminders, built as OptionItemView rows in a LinearLayout. Each row's index is the same in the
 * arrays and in the layout, and optionClicked uses that index to toggle the tapped row.
 */
package com.alsavo.airpaz;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.SelectOption;
import com.alsavo.airpaz.ui.OptionItemView;

public class NotifActivity extends ActionBarActivity {

	private LinearLayout notifList;
	private Airdata airdata;
	private SelectOption[] notifItems;
	private OptionItemView[] notifViews;
	
	/**
	 * Fixed slots in notifItems and notifViews; they also serve as child indexes in notifList.
	 */
	private final int priceAlertIndex = 0;
	private final int flightReminderIndex = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_notif);
		
		notifList = (LinearLayout) findViewById(R.id.notifList);
		
		airdata = (Airdata) this.getApplicationContext();
		airdata.initialize(this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		
		notifItems = new SelectOption[2];
		notifViews = new OptionItemView[2];
		
		notifItems[priceAlertIndex] = new SelectOption(
				getString(R.string.price_alert),
				getString(R.string.price_alert_notif_desc));
		
		notifItems[flightReminderIndex] = new SelectOption(
				getString(R.string.flight_reminder),
				getString(R.string.flight_reminder_notif_desc));
		
		// Clearing the list first keeps each child index equal to its array index, which
		// optionClicked relies on.
		notifList.removeAllViews();
		
		for (int i = 0;i < notifItems.length; ++i) {
			notifViews[i] = new OptionItemView(this, notifItems[i], i, true);
			notifList.addView(notifViews[i]);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void optionClicked(View v) {
		// The row stores its index as text in the opPosition TextView. It is parsed back here to
		// find the matching child of notifList.
		int position = Integer.parseInt(((TextView) ((RelativeLayout) v).findViewById(R.id.opPosition)).getText().toString());
		
		((OptionItemView) notifList.getChildAt(position)).toggleCheck();
		
		switch (position){
		case priceAlertIndex:
			break;
		}
	}
}
