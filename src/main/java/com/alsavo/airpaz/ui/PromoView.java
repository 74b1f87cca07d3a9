/*
 * Builds a promo card from one flight schedule, entirely in its constructor: the route, the
 * airline logo, the price in the selected currency and a compact date label. getPromo hands the
 * same schedule back to callers.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.FlightSchedule;
import com.alsavo.airpaz.helper.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromoView extends RelativeLayout {
	private TextView promoItemPrice;
	private TextView promoItemFromCity;
	private TextView promoItemToCity;
	private TextView promoItemDates;
	private ImageView promoItemAirline;
	private Airdata airdata;
	private FlightSchedule promo;
	/**
	 * The three formatters are static, so every card shares them. outgoing reads dd-MM-yyyy
	 * strings, and the other two build the label.
	 */
	private static SimpleDateFormat outgoing = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
	private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

	
	public PromoView(Context context, FlightSchedule promo) {
		super(context);
		this.promo = promo;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listview_item_promo, this, true);
		
		airdata = (Airdata)context.getApplicationContext();
		
		this.promoItemPrice = (TextView)findViewById(R.id.puPrice);
		this.promoItemFromCity = (TextView)findViewById(R.id.puFromCity);
		this.promoItemToCity = (TextView)findViewById(R.id.puToCity);
		this.promoItemDates = (TextView)findViewById(R.id.puDate);
		this.promoItemAirline = (ImageView)findViewById(R.id.puAirline);
		
		this.promoItemFromCity.setText(promo.getOrigin());
		this.promoItemToCity.setText(promo.getDestination());

		this.promoItemAirline.setImageResource(airdata.getAirlineLogo(promo.getAirlineCode()));
		this.promoItemPrice.setText(FormatUtils.formatPrice(airdata.getSelectedCurrency(), promo.getPrice(), true));
		
		
		// get(0) runs before any size check, so the list must hold at least one date.
		List dates = promo.getDates();
		try {
			Date df = outgoing.parse(((String)dates.get(0)));
			String dateStr = "";
			// Only the first and last dates are used. One date shows as day and month, and several
			// show as first day, dash, last day and month, so 05 and 09 March show as 05 - 09 Mar
			// in an English locale. The first date's month is never shown.
			if (dates.size() == 1) {
				dateStr = dayMonthFormat.format(df);
			} else if (dates.size() > 1) {
				Date dt = outgoing.parse(((String)dates.get(dates.size()-1)));
				dateStr = dayFormat.format(df) + " - " + dayMonthFormat.format(dt);
			}
			this.promoItemDates.setText(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public FlightSchedule getPromo() {
		return promo;
	}
}
