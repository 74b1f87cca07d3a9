/*
 * A clickable card that renders one flight search result: airline logos, free baggage, times,
 * route, a trip-type badge, duration and price. The constructor inflates view_result_card and
 * caches every child view, which bindFlight then fills from a Flight, using Airdata for logo
 * drawables and currency. Trip type 3 fills a second, onward leg; any other type hides the stop
 * section. The key is a string callers store on the card and read back.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.helper.FormatUtils;

public class FlightResultCard extends LinearLayout {
	/**
	 * Starts empty; this class only stores and returns it.
	 */
	private String key = "";
	private ImageView outboundLogo;
	private LinearLayout outboundBagWrap;
	private TextView outboundBag;
	private TextView outboundDepart;
	private TextView outboundArrive;
	private TextView outboundAddDay;
	private TextView outboundDesc;
	private TextView outboundCode;
	private TextView onwardCode;
	private TextView onwardDesc;
	private ImageView onwardLogo;
	private LinearLayout onwardBagWrap;
	private TextView onwardBag;
	private TextView onwardDepart;
	private TextView onwardArrive;
	private TextView onwardAddDay;
	private RelativeLayout stopWrap;
	private TextView typeLabel;
	private RelativeLayout typeBackground;
	private TextView durationText;
	private TextView priceText;

	private String getStringRes(int resId) {
		return getResources().getString(resId);
	}
	
	/**
	 * Splits on ':' and needs exactly three parts; hours are skipped when "0" or empty, minutes
	 * when "0", "00" or empty, and seconds are never shown. "2:05:00" gives 2 plus hour_short, a
	 * space, then 05 plus minute_short; "0:45:00" gives just 45 plus minute_short; "1:30" has two
	 * parts and gives an empty string. A null duration throws in split, is caught and also yields
	 * an empty string.
	 */
	private String formatDuration(String duration) {
		String result = "";

		try {
			String[] parts = duration.split(":");

			if (parts.length == 3) {

				if (!parts[0].equals("0") && !parts[0].equals(""))
					result += parts[0] + getStringRes(R.string.hour_short);

				if (!parts[1].equals("0") && !parts[1].equals("00")
						&& !parts[1].equals("")) {
					// The space is added only when an hours part came first.
					result = ((result.equals("")) ? "" : result + " ")
							+ parts[1] + getStringRes(R.string.minute_short);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void bindFlight(Flight flight, Airdata airdata) {
		String desc;

		// Leg index 0 is the outbound leg; Airdata maps its airline to a logo drawable.
		outboundLogo.setImageResource(airdata.getDrawableId(flight.getAirline(0)));

		// The free baggage is shown as a weight in kg, and zero hides its wrap instead.
		if (flight.getFreeBaggage(0) == 0) {
			// INVISIBLE keeps the wrap's space, so the rest of the row does not shift.
			outboundBagWrap.setVisibility(View.INVISIBLE);
		} else {
			outboundBag.setText(
					flight.getFreeBaggage(0) + getStringRes(R.string.kg));
		}
		
		outboundCode.setText(flight.getCarrier(0));
		outboundDepart.setText(FormatUtils.formatTimeString(
				flight.getLegTime(0, 0)));
		outboundArrive.setText(FormatUtils.formatTimeString(
				flight.getLegTime(0, 1)));
		
		// When a leg's two dates differ, plus_one is shown next to its arrival.
		if (!flight.getLegDate(0, 0).equals(flight.getLegDate(0, 1))) {
			outboundAddDay.setText(getStringRes(R.string.plus_one));
		}

		// Starts with the origin code and " - "; the second code comes from the branch below,
		// giving for example "CGK - SIN".
		desc = flight.getOriginAirport().getCode() + " - ";
		
		// trip type 3: one stop, shown as two legs
		if (3 == flight.getTripType()) {
			desc += flight.getConnectionAirport().getCode();

			onwardDesc.setText(flight.getConnectionAirport().getCode() +
					" - " + flight.getDestinationAirport().getCode());
			
			onwardLogo.setImageResource(airdata.getDrawableId(flight.
					getAirline(1)));
			
			if (flight.getFreeBaggage(1) == 0) {
				onwardBagWrap.setVisibility(View.INVISIBLE);
			} else {
				onwardBag.setText(flight.
						getFreeBaggage(1) +
						getStringRes(R.string.kg));
			}
			
			onwardCode.setText(flight.getCarrier(1));
			outboundArrive.setText(FormatUtils.formatTimeString(
					flight.getLegTime(1, 1)));
			onwardDepart.setText(FormatUtils.formatTimeString(
					flight.getLegTime(1, 0)));
			onwardArrive.setText(FormatUtils.formatTimeString(
					flight.getLegTime(0, 1)));
			
			if (!flight.getLegDate(1, 0)
					.equals(flight.getLegDate(1, 1))) {
				onwardAddDay.setText(getStringRes(R.string.plus_one));
			}
			
		} else {
			desc += flight.getDestinationAirport().getCode();
			
			// GONE removes the onward-leg section, so the card shrinks to one leg.
			stopWrap.setVisibility(GONE);
		}
		
		outboundDesc.setText(desc);
		
		// Types 1, 2 and 3 each set a label and background; any other value leaves both as
		// inflated.
		switch (flight.getTripType()) {
			case 1:
				typeLabel.setText(R.string.direct);
				// setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					typeBackground.setBackground(
							getResources().getDrawable(R.drawable.bg_directcolor));
				} else {
					typeBackground.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.bg_directcolor));	
				}
				
				break;
			case 2:
				typeLabel.setText(R.string.transit);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					typeBackground.setBackground(
							getResources().getDrawable(R.drawable.bg_transitcolor));
				} else {
					typeBackground.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.bg_transitcolor));	
				}
				
				break;
			case 3:
				typeLabel.setText(R.string.onestop);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					typeBackground.setBackground(
							getResources().getDrawable(R.drawable.bg_onestopcolor));
				} else {
					typeBackground.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.bg_onestopcolor));	
				}
				break;
		}
		
		// The duration comes as an "H:M:S" string.
		durationText.setText(formatDuration(flight.getDuration()));
		// The price comes from calculatePrice(0, true), shown in the currency Airdata holds.
		priceText.setText(FormatUtils.formatPrice(airdata.getCurrency(),
				flight.calculatePrice(0, true), true));
		
		// Redraws and re-measures the card, since texts and visibilities have changed.
		this.invalidate();
		this.requestLayout();
	}

	public FlightResultCard(Context context) {
		this(context, null);
	}

	public FlightResultCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Lets the card take press and click events on its own.
		setClickable(true);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout puts the inflated children directly under the card, so the
		// lookups below find them.
		inflater.inflate(R.layout.view_result_card, this, true);

		outboundLogo = (ImageView)findViewById(R.id.airlineLogo1);
		outboundBagWrap = (LinearLayout)findViewById(R.id.freeBagWrap1);
		outboundBag = (TextView)findViewById(R.id.freeBag1);
		outboundDepart = (TextView)findViewById(R.id.departTime1);
		outboundArrive = (TextView)findViewById(R.id.arriveTime1);
		outboundAddDay = (TextView)findViewById(R.id.addTime1);
		outboundDesc = (TextView)findViewById(R.id.desc1);
		outboundCode = (TextView)findViewById(R.id.flightCode1);
		
		
		onwardCode = (TextView)findViewById(R.id.flightCode2);
		onwardDesc = (TextView)findViewById(R.id.desc2);
		onwardLogo = (ImageView)findViewById(R.id.airlineLogo2);
		onwardBagWrap = (LinearLayout)findViewById(R.id.freeBagWrap2);
		onwardBag = (TextView)findViewById(R.id.freeBag2);
		onwardDepart = (TextView)findViewById(R.id.departTime2);
		onwardArrive = (TextView)findViewById(R.id.arriveTime2);
		onwardAddDay = (TextView)findViewById(R.id.addTime2);
		
		stopWrap = (RelativeLayout)findViewById(R.id.oneStopWrap);
		typeLabel = (TextView)findViewById(R.id.resultType);
		typeBackground = (RelativeLayout)findViewById(R.id.cardTypeBg);
		durationText = (TextView)findViewById(R.id.duration);
		priceText = (TextView)findViewById(R.id.price);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
