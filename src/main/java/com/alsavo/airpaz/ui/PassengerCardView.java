/*
 * Renders one passenger's details as a card. The constructor inflates the card layout into this
 * view and caches its child views, and bind then fills them from a contact and its list position.
 * Fields whose source value is empty, or the all-zero date, are hidden rather than shown blank.
 * Country codes become names through parallel lists on the application's Airdata. bind appends to
 * the baggage area each time it runs, so it suits a single call per card.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.helper.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PassengerCardView extends LinearLayout {
	private TextView nameView;
	private Airdata airdata;
	private TextView typeView;
	private TextView birthdateView;
	private LinearLayout nationalityWrap;
	private TextView nationalityView;
	private LinearLayout passportWrap;
	private TextView passportView;
	private TextView passportExpiryView;
	private TextView passportCountryView;
	private LinearLayout idcardWrap;
	private TextView idcardView;
	private TextView idcardExpiryView;
	private TextView idcardCountryView;
	private LinearLayout baggageWrap;
	private RelativeLayout colorBand;

	public PassengerCardView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_passenger_card, this, true);
		
		// The application context is cast to Airdata, so the app's Application class must be
		// Airdata or this cast fails.
		airdata = (Airdata) context.getApplicationContext();
		
		nameView = (TextView)findViewById(R.id.iaName);
		typeView = (TextView)findViewById(R.id.iaType);
		birthdateView = (TextView)findViewById(R.id.iaBirthdate);
		nationalityView = (TextView)findViewById(R.id.iaNationality);
		passportView = (TextView)findViewById(R.id.iaPassport);
		passportExpiryView = (TextView)findViewById(R.id.iaPassportExpiry);
		passportCountryView = (TextView)findViewById(R.id.iaPassportCountry);
		idcardView = (TextView)findViewById(R.id.iaIdcard);
		idcardExpiryView = (TextView)findViewById(R.id.iaIdcardExpiry);
		idcardCountryView = (TextView)findViewById(R.id.iaIdcardCountry);
		
		nationalityWrap = (LinearLayout)findViewById(R.id.iaNationalityWrap);
		passportWrap = (LinearLayout)findViewById(R.id.iaPassportWrap);
		idcardWrap 	 = (LinearLayout)findViewById(R.id.iaIdcardWrap);
		
		baggageWrap = (LinearLayout) findViewById(R.id.iaBaggageWrap);
		colorBand = (RelativeLayout) findViewById(R.id.passcolor);
	}
	
	/**
	 * Maps a position to one of six colours by i % 6, so index 7 gets pass1 like index 1. A
	 * negative index gives a negative remainder, matches no case and keeps the pass1 default.
	 */
	private int colorForIndex(int i) {
		int res = R.color.pass1;
		switch (i % 6) {
		case 1: res = R.color.pass1; break;
		case 0: res = R.color.pass0; break;
		case 2: res = R.color.pass2; break;
		case 3: res = R.color.pass3; break;
		case 4: res = R.color.pass4; break;
		case 5: res = R.color.pass5; break;
		}
		
		return res;
	}
	
	public String getResString(int id) {
		return this.getResources().getString(id);
	}
	
	public void bind(Contact contact, int idx) {
		SimpleDateFormat incoming = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		// Type 1 is labelled by title, and a title other than Mr, Mrs or Ms leaves the name text
		// unset. Type 1 also leaves the type label as the layout has it.
		switch (contact.getType()) {
		case 1:
			if (contact.getTitle().equals("Mr")) {
				nameView.setText(getResString(R.string.mr) + " " + contact.getFullName());
			} else if (contact.getTitle().equals("Mrs")) {
				nameView.setText(getResString(R.string.mrs) + " " + contact.getFullName());
			} else if (contact.getTitle().equals("Ms")) {
				nameView.setText(getResString(R.string.ms) + " " + contact.getFullName());
			}
			break;
		default:
			// Gender code 0 maps to the Mr prefix and any other code to Ms. Type 2 is labelled
			// child, and every other type that is not 1 is labelled infant.
			if (contact.getGenderCode() == 0)
				nameView.setText(getResString(R.string.mr) + " " + contact.getFullName());
			else
				nameView.setText(getResString(R.string.ms) + " " + contact.getFullName());
			
			if (contact.getType() == 2)
				typeView.setText(getResString(R.string.child));
			else
				typeView.setText(getResString(R.string.infant));
		    break;
		}
		colorBand.setBackgroundColor(this.getResources().getColor(colorForIndex(idx)));

		
		// The all-zero date marks an unknown birth date, so the row is hidden. A date that fails
		// to parse only prints a stack trace and leaves the text as inflated.
		if (contact.getDob().equals("0000-00-00")) {
			this.birthdateView.setVisibility(View.GONE);
		} else {
			try {
				birthdateView.setText(FormatUtils.formatDate(incoming.parse(contact.getDob())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (contact.getNationality().equals("")) {
			this.nationalityWrap.setVisibility(View.GONE);
		} else {
			// The code's position in the country code list picks the name at the same position in
			// the country name list, so the two lists must stay aligned.
			nationalityView.setText(airdata.getCountryNames().get(airdata.getCountryCodes().indexOf(contact.getNationality())));
		}
		if (contact.getPassportNumber().equals("")) {
			this.passportWrap.setVisibility(View.GONE);
		} else {
			passportView.setText(contact.getPassportNumber());
			// An empty issuing country or an all-zero expiry leaves that field as inflated, while
			// the passport block stays visible.
			if (!contact.getPassportIssuingCountry().equals(""))
				this.passportCountryView.setText(airdata.getCountryNames().get(airdata.getCountryCodes().indexOf(contact.getPassportIssuingCountry())));
			if (!contact.getPassportExpiry().equals("0000-00-00")) {
				try {
					passportExpiryView.setText(FormatUtils.formatDate(incoming.parse(contact.getPassportExpiry())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		if (contact.getIdCardNumber().equals(""))
			this.idcardWrap.setVisibility(View.GONE);
		else {
			idcardView.setText(contact.getIdCardNumber());
			if (!contact.getIdCardIssuingCountry().equals(""))
				this.idcardCountryView.setText(airdata.getCountryNames().get(airdata.getCountryCodes().indexOf(contact.getIdCardIssuingCountry())));
		}

		// Type 3 hides baggage. Any other type appends one new text line, so calling bind twice on
		// the same card adds a second line.
		if (contact.getType() == 3) {
			baggageWrap.setVisibility(View.GONE);
		} else {
			TextView tv = new TextView(getContext());
			tv.setText("SDF");
			tv.setTextColor(getResources().getColor(R.color.cardtext));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.setMargins(0,0,0,2);
			tv.setLayoutParams(llp);
			// Size is applied in raw pixels because getDimension already converts the dimension
			// resource to pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.iti_baggage_font));

			baggageWrap.addView(tv);
		}
		
		invalidate();
		requestLayout();
	}
}
