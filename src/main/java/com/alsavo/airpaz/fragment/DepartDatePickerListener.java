/*
 * Handles the user's choice of a departure date by writing straight into the parent
 * SearchFragment's package-visible date fields and inputs. A date before today becomes today, and
 * a date after the current return date pushes the return date to two days after departure.
 */
package com.alsavo.airpaz.fragment;

import android.widget.DatePicker;

import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.DatePickerFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DepartDatePickerListener extends DatePickerFragment {
	final SearchFragment parent;
	
	DepartDatePickerListener(SearchFragment parent){
		this.parent = parent;
	}

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    	
    	// DatePicker months start at zero, so month is incremented before zero-padding; 4 March
    	// arrives as month 2 and becomes "04-03-year", matching the parent's dd-MM-yyyy format.
    	month++;
    	String monthString= month < 10 ? "0"+month : ""+month;
    	String dayString= day < 10 ? "0"+day : ""+day;

	    try {
    		parent.departDate = parent.dateFormat.parse(dayString+"-"+monthString+"-"+year);

    		if (parent.todayDate.compareTo(parent.departDate) > 0) {
    			parent.departDate = (Date) parent.todayDate.clone();
    		}
    		else if (parent.departDate.compareTo(parent.returnDate) > 0) {
    			parent.calendar.setTime(parent.departDate);
    			parent.calendar.add(Calendar.DAY_OF_YEAR, 2);
    			// Picking 20 May against a return of 18 May moves the return to 22 May.
    			parent.returnDate = parent.calendar.getTime();
    			// In one-way mode the return date still moves, but the input keeps showing "---".
    			if(!parent.oneWay) {
    				parent.returnDateInput.setText(FormatUtils.formatDateWithStyle(parent.returnDate, 7));
            	}
    		}
    		parent.departDateInput.setText(FormatUtils.formatDateWithStyle(parent.departDate, 7));
    	}
    	catch(ParseException e) {
    	}
    }
    
}
