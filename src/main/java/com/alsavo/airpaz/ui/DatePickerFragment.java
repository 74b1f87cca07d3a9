/*
 * A date picker dialog that starts at the year, month and day in its arguments and writes the
 * chosen date into a target EditText. onCreateDialog needs arguments holding "year", "month" and
 * "day", with month counted from 0 as DatePickerDialog expects. onDateSet rebuilds a dd-MM-yyyy
 * string, parses it with an English-locale format and passes the Date to FormatUtils.formatDate.
 */
package com.alsavo.airpaz.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alsavo.airpaz.helper.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	private EditText targetField;
	private SimpleDateFormat dateFormat;
	
	public DatePickerFragment() {
		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
	}
	
	public void setTargetField(EditText targetField) {
		this.targetField = targetField;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int year;
		int month;
		int day;

		// getArguments() is null when no bundle was set, which throws here; a missing key reads as
		// 0.
		year = getArguments().getInt("year");
		month = getArguments().getInt("month");
		day = getArguments().getInt("day");

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String monthStr;
		String dayStr;
		Date date;

		// The picker's month counts from 0, so day 5 with month 2 becomes "05-03-" followed by the
		// year.
		month = month + 1;

		if (month < 10)
			monthStr = "0" + month;
		else
			monthStr = "" + month;
		
		if (day < 10)
			dayStr = "0" + day;
		else
			dayStr = "" + day;
		
		try {
			// A parse failure is swallowed and leaves the target field unchanged.
			date = dateFormat.parse(dayStr + "-" + monthStr + "-" + year);
			
			// Without a target field the chosen date is dropped.
			if (targetField != null) {
				targetField.setText(FormatUtils.formatDate(date));
			}
		} catch (ParseException e) {
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
}
