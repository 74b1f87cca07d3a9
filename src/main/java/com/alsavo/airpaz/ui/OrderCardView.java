/*
 * A clickable order card showing the booking code, the total price in the itinerary's currency,
 * passenger names in two columns and one FlightDetailView per flight leg. setCardData fills all of
 * this and also builds the values the getters return: the code, the lead contact's email when
 * there is one, and a lowercase search string made of the code followed by each leg's text. Views
 * are appended, so each call to setCardData adds rows to those already present.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.common.Passenger;
import com.alsavo.airpaz.helper.FormatUtils;

import java.text.ParseException;
import java.util.List;

public class OrderCardView extends LinearLayout {	
	private Context context;
	
	private TextView priceText,codeText;
	private LinearLayout contentLayout,passengersLeft,passengersRight;
	private Airdata airdata;
	
	private String airpazCode,email="",flightString="";

	public OrderCardView(Context context) {
		this(context,null);
	}
	
	public OrderCardView(Context context, AttributeSet attrs) {
		super(context);
		
		this.context = context;
		
		this.setClickable(true);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.listview_item_orders, this, true);
	    
	    this.airdata = (Airdata) context.getApplicationContext();
	    
	    codeText = (TextView) this.findViewById(R.id.odAirpazCode);
	    priceText = (TextView) this.findViewById(R.id.odPrice);
	    contentLayout = (LinearLayout)this.findViewById(R.id.odContent);
	    passengersLeft =  (LinearLayout)this.findViewById(R.id.odPassengersLeft);
	    passengersRight =  (LinearLayout)this.findViewById(R.id.odPassengersRight);
	}
	
	private PassengerView createPassengerView(List<Contact> passengers,int i)
	{
		PassengerView passengerView = new PassengerView(context); 
	    // Type 0 uses the contact's own title. Any other type picks the mr or ms string, and only
	    // a gender exactly equal to "Male" gets mr.
	    if ( passengers.get(i).getType() == 0)
	    {
	    	passengerView.setPassenger(i+1, passengers.get(i).getTitle()+" "+passengers.get(i).getDisplayName());
	    }
	    else
	    {
	    	if ( passengers.get(i).getGender().equals("Male"))
	    	{
	    		passengerView.setPassenger(i+1, getResources().getString(R.string.mr)+" "+passengers.get(i).getDisplayName());
	    	}
	    	else
	    	{
	    		passengerView.setPassenger(i+1, getResources().getString(R.string.ms)+" "+passengers.get(i).getDisplayName());
	    	}
	    }
	    
	    return passengerView;
	}
	
	public String getAirpazCode()
	{
		return this.airpazCode;
	}
	
	public String getEmail()
	{	return this.email;
	}
	
	public String getFlightString()
	{	return this.flightString;
	}
	
	public void setCardData(Itinerary itin){
		
		this.airpazCode = itin.getAirpazCode();
		codeText.setText(airpazCode);
		
		Passenger currency = airdata.getCurrencies().get(itin.getCurrencyCode());
		priceText.setText(FormatUtils.formatPrice(currency, itin.getTotalPrice(), true));
		
		if (itin.getLeadContact() != null)
		{	email = itin.getLeadContact().getEmail();
		}
		
		flightString = this.airpazCode;
		
		List<Contact> passengers = itin.getContacts();
		
		if (passengers.size() > 0)
		{
			int cutline = passengers.size();
			// The left column gets the rounded-up half. 5 passengers give a cutline of 3, so 3 go
			// left and 2 go right; a single passenger goes left only.
			cutline = (int) Math.ceil((double)cutline / 2.0);
			int k=0;
			int j=0;
			
			// A do-while is used because the size check above guarantees at least one passenger.
			do {
				passengersLeft.addView(createPassengerView(passengers,k));
				k++;
				j++;
			} while ((j<cutline) && (k<passengers.size()));
			
			while (k<passengers.size())
			{
				passengersRight.addView(createPassengerView(passengers,k));
				k++;
			}
			
		}
		
		List<Flight> legs = itin.getFlights();
		
		FlightDetailView flightDetailItem;
		
		if(legs !=null)
		{
			for (int i=0;i<legs.size();i++) {

				flightDetailItem = new FlightDetailView(context);
				
				// A leg whose dates fail to parse is still added, with only the fields set before
				// the failure, and it adds nothing to the search string.
				try {
					flightString += flightDetailItem.bindFlight(legs.get(i));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				contentLayout.addView(flightDetailItem);
			}
		}
		
		// The string is lowercased once at the end, so callers matching against it must lowercase
		// their query.
		flightString = flightString.toLowerCase();
		
	}

}
