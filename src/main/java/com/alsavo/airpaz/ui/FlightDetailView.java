/*
 * Renders one flight leg for an order card: airport codes and names, departure and arrival times,
 * carrier code and airline logo. The application context must be an Airdata, which supplies the
 * logo resource ids. bindFlight fills every view from a Flight, reading index 0 for the departure
 * side and index 1 for the arrival side. It returns a space-separated text of codes, names,
 * carrier and airline, which OrderCardView appends to its search string.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.helper.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlightDetailView extends LinearLayout {
	
	private TextView departCode,arriveCode,departTime,arriveTime,departCity,arriveCity,flightCode;
	private ImageView airline;
	private Airdata airdata;

	public FlightDetailView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.view_orders_card_flight_detail, this, true);
	    
	    this.airdata = (Airdata) context.getApplicationContext();
	    
	    departCode = (TextView) this.findViewById(R.id.olDepartCode);
	    arriveCode = (TextView) this.findViewById(R.id.olArriveCode);
	    
	    departTime = (TextView) this.findViewById(R.id.olDepartTime);
	    arriveTime = (TextView) this.findViewById(R.id.olArriveTime);
	    
	    departCity = (TextView) this.findViewById(R.id.olDepartCity);
	    arriveCity = (TextView) this.findViewById(R.id.olArriveCity);
	    
	    flightCode = (TextView) this.findViewById(R.id.olFlightCode);
	    airline = (ImageView) this.findViewById(R.id.olAirline);

	}
	
	public String bindFlight(Flight f) throws ParseException {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		departCode.setText(f.getAirportCode(0));
		
		// The leading space keeps this text apart from whatever the caller has already put in
		// front of it.
		String flightString = " " + f.getAirportCode(0);
		
		arriveCode.setText(f.getAirportCode(1));
		
		flightString += " " + f.getAirportCode(1);
		
		// getDateTime(0) and getDateTime(1) must match "yyyy-MM-dd HH:mm", or ParseException
		// leaves the remaining fields unset.
		Date d = sdf.parse(f.getDateTime(0));
		
		Calendar now = Calendar.getInstance();
		Calendar flightDay = Calendar.getInstance();
		flightDay.setTime(d);
		
		int currentYear = now.get(Calendar.YEAR);
		int flightYear = flightDay.get(Calendar.YEAR);
		// Style 6 is used when the flight's year equals the device's current year, and style 3 for
		// any other year.
		String dtFmt = FormatUtils.formatDateWithStyle(d, 6);
		
		if (currentYear != flightYear) {
			dtFmt = FormatUtils.formatDateWithStyle(d, 3);
		}
		
		// The formatted date must contain a comma, or dateParts[1] throws.
		String[] dateParts = dtFmt.split(",");
		
		// The departure time shows the part before the comma in bold, then the rest. The arrival
		// time reverses the order and puts the bold part last.
		String spannedDate = "<b>" + dateParts[0] + "</b>" + ", " + dateParts[1];
		
		departTime.setText(Html.fromHtml(spannedDate));
		
		d = sdf.parse(f.getDateTime(1));
		
		// The same Calendar is reused for the arrival time, and currentYear is still the value
		// read for departure.
		flightDay.setTime(d);
		flightYear = flightDay.get(Calendar.YEAR);
		
		dtFmt = FormatUtils.formatDateWithStyle(d, 6);
		if (currentYear != flightYear) {
			dtFmt = FormatUtils.formatDateWithStyle(d, 3);
		}
		dateParts = dtFmt.split(",");
		
		spannedDate = dateParts[1] + ", <b>" + dateParts[0] + "</b>";
		arriveTime.setText(Html.fromHtml(spannedDate));

		
		departCity.setText(f.getAirportName(0));
		arriveCity.setText(f.getAirportName(1));
		flightCode.setText(f.getCarrier(0));
		airline.setImageResource(airdata.getDrawableId(f.getAirline(0)));
		
		flightString += " " + f.getAirportName(0);
		flightString += " " + f.getAirportName(1);
		flightString += " " + f.getCarrier(0);
		flightString += " " + f.getAirline(0);
		return flightString;
	}
	
}
