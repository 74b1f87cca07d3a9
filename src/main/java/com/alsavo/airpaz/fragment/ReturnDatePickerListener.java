/*
 * Handles the user's choice of a return date by writing it into the parent SearchFragment's fields
 * and input. A return before departure becomes a copy of the departure date, and any choice
 * switches the search back to round trip and shows the one-way button again.
 */
package com.alsavo.airpaz.fragment;

import android.view.View;
import android.widget.DatePicker;

import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.DatePickerFragment;

import java.text.ParseException;
import java.util.Date;

public class ReturnDatePickerListener extends DatePickerFragment {
	final SearchFragment parent;
	
	ReturnDatePickerListener(SearchFragment parent){
		this.parent = parent;
	}

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    	// The zero-based picker month is incremented so the built string fits the parent's
    	// dd-MM-yyyy format.
    	month++;
    	String monthString= month < 10 ? "0"+month : ""+month;
    	String dayString= day < 10 ? "0"+day : ""+day;

	    try {
	    	parent.returnDate = parent.dateFormat.parse(dayString+"-"+monthString+"-"+year);

    		if (parent.departDate.compareTo(parent.returnDate) > 0) {
    			parent.returnDate = (Date) parent.departDate.clone();
    		}

    		parent.returnDateInput.setText(FormatUtils.formatDateWithStyle(parent.returnDate, 7));
    		parent.oneWay = false;
    		parent.oneWayButton.setVisibility(View.VISIBLE);
	    }
	    catch (ParseException e) {
	    	
	    }
    }
    
}
