/*
 * Shows one itinerary on a card with two airline slots, four segment slots, a transit line, and
 * either a booking code or an expiry time. The constructor looks up every view once and stores
 * them in arrays indexed by slot, so each setter writes to index slot of those arrays, and a slot
 * outside their range throws when used as an index. Segment dates arrive as "yyyy-MM-dd HH:mm:ss"
 * and are reformatted into separate day, month, year and time fields. The booking code and expiry
 * views take turns: setBookcode hides the expiry time and setExpiretime hides the booking code.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItineraryCardView extends LinearLayout {
	
	private ImageView[] logos = new ImageView[2];
	private TextView[] flightCodes = new TextView[4];
	private TextView[] airportNames = new TextView[4];
	private TextView[] airportCodes  = new TextView[4];
	
	private TextView[] times = new TextView[4];
	private TextView[] days = new TextView[4];
	private TextView[] months = new TextView[4];
	private TextView[] years = new TextView[4];
	private TextView[] terminals = new TextView[4];
	
	private TextView expireTime,expireDesc,bookCode,transitVia;
	private LinearLayout transitWrap;
	private RelativeLayout line;

	private String packageName;
	private Airdata airdata;
	
	/**
	 * Both formatters are static and shared by every card. SimpleDateFormat keeps internal state,
	 * so these calls must stay on one thread, as view updates already do.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * Formatting with this pattern gives four dash-separated parts (day, English month
	 * abbreviation, year and HH:mm), which setSegment splits on "-".
	 */
	private static SimpleDateFormat expireFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm", Locale.ENGLISH);
	
	public ItineraryCardView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.view_itinerary_card, this, true);
	    
	    packageName =context.getPackageName(); 
	    airdata = (Airdata) context.getApplicationContext();
	    
	    
		flightCodes[0] = (TextView) this.findViewById(R.id.iFlightCode1);
		flightCodes[1] = (TextView) this.findViewById(R.id.iFlightCode2);
		logos[0] = (ImageView) this.findViewById(R.id.iLogo1);
		logos[1] = (ImageView) this.findViewById(R.id.iLogo2);
		
		
		expireDesc = (TextView) this.findViewById(R.id.iExpireDesc);
		expireTime = (TextView) this.findViewById(R.id.iExpireTime);
		
		bookCode = (TextView) this.findViewById(R.id.iBookCode);
		transitVia = (TextView) this.findViewById(R.id.iTransitVia);
		transitWrap = (LinearLayout) this.findViewById(R.id.iTransitWrap);
		
		line = (RelativeLayout) this.findViewById(R.id.iLine);
		
		
		// Index k in each of the segment arrays belongs to segment slot k, from 0 to 3.
		airportNames[0] = (TextView) this.findViewById(R.id.iCName1);
		airportNames[1] = (TextView) this.findViewById(R.id.iCName2);
		airportNames[2] = (TextView) this.findViewById(R.id.iCName3);
		airportNames[3] = (TextView) this.findViewById(R.id.iCName4);
		
		
		airportCodes[0] = (TextView) this.findViewById(R.id.iCCode1);
		airportCodes[1] = (TextView) this.findViewById(R.id.iCCode2);
		airportCodes[2] = (TextView) this.findViewById(R.id.iCCode3);
		airportCodes[3] = (TextView) this.findViewById(R.id.iCCode4);
		
		times[0] = (TextView) this.findViewById(R.id.iTime1);
		times[1] = (TextView) this.findViewById(R.id.iTime2);
		times[2] = (TextView) this.findViewById(R.id.iTime3);
		times[3] = (TextView) this.findViewById(R.id.iTime4);
		
		days[0] = (TextView) this.findViewById(R.id.iDay1);
		days[1] = (TextView) this.findViewById(R.id.iDay2);
		days[2] = (TextView) this.findViewById(R.id.iDay3);
		days[3] = (TextView) this.findViewById(R.id.iDay4);
		
		months[0] = (TextView) this.findViewById(R.id.iMonth1);
		months[1] = (TextView) this.findViewById(R.id.iMonth2);
		months[2] = (TextView) this.findViewById(R.id.iMonth3);
		months[3] = (TextView) this.findViewById(R.id.iMonth4);
		
		years[0] = (TextView) this.findViewById(R.id.iYear1);
		years[1] = (TextView) this.findViewById(R.id.iYear2);
		years[2] = (TextView) this.findViewById(R.id.iYear3);
		years[3] = (TextView) this.findViewById(R.id.iYear4);

		
		times[0] = (TextView) this.findViewById(R.id.iTime1);
		times[1] = (TextView) this.findViewById(R.id.iTime2);
		times[2] = (TextView) this.findViewById(R.id.iTime3);
		times[3] = (TextView) this.findViewById(R.id.iTime4);
		
		terminals[0] = (TextView) this.findViewById(R.id.iTerminal1);
		terminals[1] = (TextView) this.findViewById(R.id.iTerminal2);
		terminals[2] = (TextView) this.findViewById(R.id.iTerminal3);
		terminals[3] = (TextView) this.findViewById(R.id.iTerminal4);
	}
	
	public void showLine(){
		
		// iLine is only made visible here; nothing in this class hides it again.
		line.setVisibility(View.VISIBLE);
		this.invalidate();
		this.requestLayout();
	}
	
	/**
	 * slot must be 0 or 1, since only those logo and flight code slots exist. code selects the logo
	 * through airdata.getDrawableId.
	 */
	public void setAirline(int slot,String flight, String code)
	{
		String[] mf = {"3K","3U","8L","9C","AK","BK","BL","CA","CZ","DX","EU","FD","FM","FY","G5","GA","GK","GS","HO","I5","ID","IW","JD","JQ","JR","JT","JW","KD","KN","KY","MF","MU","MZ","OD","PN","PQ","QG","QZ","RI","SC","SJ","SL","SY","TR","TT","TV","TZ","VF","XJ","Y6","Z2","ZH"};
		// flight must have at least two characters, or substring throws before any view is
		// changed.
		String mfCode = flight.substring(0,2);
		flightCodes[slot].setText(flight);
		logos[slot].setImageResource(airdata.getDrawableId(code));
		// The airline code also serves as the logo's content description for accessibility
		// services.
		logos[slot].setContentDescription(code);
		
		this.invalidate();
		this.requestLayout();		
	}
	
    /**
     * slot must be 0..3. Segments 2 and 3 make the transit block visible.
     */
    public void setSegment(int slot, String airportName, String airportCode,String dateTime,String terminal) {
		try {
			
			// Slots 2 and 3 show the transit block even when dateTime is empty, so a transit stop
			// passed in slot 2 reveals it too.
			if (slot == 2 || slot == 3)
			{
				transitWrap.setVisibility(View.VISIBLE);
			}
			
			
			// An empty dateTime marks a transit stop. Only the transit line is set, and the
			// segment slot keeps its old text. A null dateTime throws.
			if (dateTime.equals(""))
			{
				transitVia.setVisibility(View.VISIBLE);
				transitVia.setText(this.getResources().getString(R.string.transit_via) + " " + airportName + " [" + airportCode + "]");
			}
			else
			{
				// The airport name and code are set before parsing. If dateTime does not match
				// "yyyy-MM-dd HH:mm:ss", they stay set while the date fields keep their old text.
				airportNames[slot].setText(airportName);
				airportCodes[slot].setText(airportCode);
				
				Date depart = dateTimeFormat.parse(dateTime);
				
				// The four parts go to the day, month, year and time views. The month abbreviation
				// is upper-cased, so "Mar" is shown as "MAR".
				String[] dateParts = expireFormat.format(depart).split("-");
				days[slot].setText(dateParts[0]);
				months[slot].setText(dateParts[1].toUpperCase());
				years[slot].setText(dateParts[2]);
				
				times[slot].setText(dateParts[3]);
				
				// An empty terminal leaves the old terminal text. A null terminal throws
				// NullPointerException, which the ParseException handler does not catch.
				if (!terminal.equals(""))
				{
					terminals[slot].setText(this.getResources().getString(R.string.terminal) + " " + terminal);
				}
			}
			
			
			this.invalidate();
			this.requestLayout();
						
			
		} catch (ParseException e) {
			// A parse failure is only logged, and the method returns without the invalidate and
			// requestLayout calls.
			e.printStackTrace();
		}

    }
	
    public void setTransitVia(String msg,String seat,String terminal){
    	
    	transitVia.setVisibility(View.VISIBLE);
    	// Produces "<transit_via text> msg [seat]", with " - terminal" appended only when terminal
    	// is neither null nor empty.
    	String viaMsg =  msg + " [" + seat + "]";
    	if(terminal !=null && !terminal.equals(""))
    	{
    		viaMsg += " - " +  terminal;
    	}

    	transitVia.setText(this.getResources().getString(R.string.transit_via) + " " + viaMsg);
    	

    }
	
	public void setBookcode(String code)
	{
		bookCode.setText(code);
		// Only the expiry time is hidden. bookCode's visibility is not restored, so if
		// setExpiretime has hidden the code, it stays hidden.
		expireTime.setVisibility(View.GONE);
		
		this.invalidate();
		this.requestLayout();
	}
	
	public void setErrorStatus(int id)
	{
		// id must be a string resource id, and its message replaces the booking code text.
		bookCode.setText(this.getResources().getString(id));
		
		this.invalidate();
		this.requestLayout();
	}
	
	public void setExpiretime(String time)
	{
		expireDesc.setVisibility(View.VISIBLE);
		expireTime.setVisibility(View.VISIBLE);
		
		expireTime.setText(time);
		bookCode.setVisibility(View.GONE);
		
		this.invalidate();
		this.requestLayout();
	}
	

}
