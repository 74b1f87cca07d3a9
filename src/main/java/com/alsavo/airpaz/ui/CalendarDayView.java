/*
 * One calendar cell inflated from calendar_item that shows a day caption and a price. bind styles
 * the cell as selectable or inactive, and getKey returns the date key of a selectable cell.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;

public class CalendarDayView extends LinearLayout {
	
	private TextView dayText, priceText;
	private String key = "";

	public CalendarDayView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.calendar_item, this, true);
		
        		
		dayText = (TextView) this.findViewById(R.id.calday);
		priceText = (TextView) this.findViewById(R.id.calprice);
	}
	
	
	public void bind(String tag,String day,String price,boolean active)
	{	
		dayText.setText(day);
		priceText.setText(price);
		
		if (active)
		{
			// Only active cells get a key. The tag must be in the "ddMMyyyy" form that
			// CalendarWrapView passes, and it becomes "dd-MM-yyyy". A tag shorter than four
			// characters throws. Inactive cells keep the empty key.
			key = tag.substring(0,2) +"-"+ tag.substring(2,4) +"-"+tag.substring(4);
			this.setBackgroundResource(R.drawable.calendar_selector);
		}
		else
		{
			dayText.setTextColor(this.getResources().getColor(R.color.halfblack));
			priceText.setTextColor(this.getResources().getColor(R.color.greenprice));
			this.setBackgroundResource(R.drawable.bg_calendar_normal);
		}
		this.invalidate();
		this.requestLayout();
		
	}


	public String getKey()
	{
		return key;
		
	}
	
	
}
