/*
 * Lets a user create a new price alert or edit an existing one, chosen by whether the launching
 * intent carries an alert id. onCreate fills the form from intent extras, or from saved settings
 * and default values. onOptionsItemSelected checks prices, cities and dates and then starts the
 * TaskFragment. performWork sends the add or edit request through PriceAlertApi, and onResult
 * reports the outcome. Click and selection listeners are attached in onResume and removed in
 * onPause.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.api.PriceAlertApi;
import com.alsavo.airpaz.common.Accity;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.PriceAlert;
import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.ui.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;

public class NewPriceAlertActivity extends ActionBarActivity 
implements View.OnClickListener, AdapterView.OnItemSelectedListener, TaskCallback {
	
	private LinearLayout fromWrapLayout, toWrapLayout;
	private EditText startDateInput, endDateInput;
	private Spinner currencySpinner, comparisonSpinner;
	private FormEditText startPriceInput, endPriceInput;
	private TextView fromCodeText, fromNameText;
	private TextView toCodeText, toNameText;
	
	/**
	 * Parsed from the date fields only on submit, then read by performWork; null before the first
	 * submit.
	 */
	private Date startDate, endDate;
	/**
	 * Non-null only in edit mode. Its presence switches performWork to editPriceAlert, onResult to
	 * the edit message, and onItemSelected to restoring the saved maximum price.
	 */
	private PriceAlert editedAlert;
	/**
	 * Shared calendar that onCreate advances in place when it sets default dates, so each add
	 * builds on the previous one.
	 */
	private final Calendar calendar = Calendar.getInstance();
	
	private Accity fromCity, toCity;
	
	private Airdata airdata;
	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;
	
	/**
	 * Set when launched with the fromMain extra; after a successful save the alert list is opened
	 * before this screen closes.
	 */
	private boolean fromMain = false;
	
	private String getStringRes(int resId) {
		return getResources().getString(resId);
	}

	@Override
	public void onProgress(int progress) {
		
	}

	/**
	 * Closes the waiting dialog first. Code 1 returns RESULT_OK with the editpricealert flag and
	 * closes the screen. Code 0 shows an error and leaves the form open for another try. Any other
	 * code only closes the dialog.
	 */
	@Override
	public void onResult(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (result) {
			case 1:
				Intent data = new Intent();
				data.putExtra("com.alsavo.airpaz.prefix.editpricealert", true);
				setResult(RESULT_OK, data);
				if (editedAlert != null) {
					Toast.makeText(this, getStringRes(R.string.info_success_edit_price_alert),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getStringRes(R.string.info_success_add_price_alert),
							Toast.LENGTH_SHORT).show();
				}
				if (fromMain) {
					startActivity(new Intent(NewPriceAlertActivity.this, PriceAlertActivity.class));
				}
				finish();
				break;
				
			case 0:
				Toast.makeText(this, getStringRes(R.string.er_add_price_alert),
						Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Builds the request from the current form state and returns the API's status code, which
	 * onResult interprets.
	 */
	@Override
	public Integer performWork() {
		PriceAlertApi priceAlertApi = new PriceAlertApi();
		
		// Spinner position 0 maps to "<" and 1 to ">". Any other position, such as the range
		// option 2, sends "-" together with both prices.
		String comp = "-";
		if (comparisonSpinner.getSelectedItemPosition() == 0) {
			comp = "<";
		} else if (comparisonSpinner.getSelectedItemPosition() == 1) {
			comp = ">";
		}
		
		if (editedAlert != null) {
			// Editing keeps the existing alert id. Dates are sent in style 1, while the fields
			// show style 0.
			return priceAlertApi.editPriceAlert(airdata.getToken(), airdata.getMemberId(), editedAlert.getId(),
					currencySpinner.getSelectedItem().toString(), fromCity.getLabel(), toCity.getLabel(),
					FormatUtils.formatDateWithStyle(startDate, 1),
					FormatUtils.formatDateWithStyle(endDate, 1),
					comp, startPriceInput.getText().toString(), endPriceInput.getText().toString());
		} else {
			// Only new alerts are tracked as an event, and only the add call sends the account
			// email.
			airdata.trackEvent("Add Price Alert", null);
			return priceAlertApi.addPriceAlert(airdata.getToken(), airdata.getMemberId(),
					currencySpinner.getSelectedItem().toString(), airdata.getEmail(),
					fromCity.getLabel(), toCity.getLabel(),
					FormatUtils.formatDateWithStyle(startDate, 1),
					FormatUtils.formatDateWithStyle(endDate, 1),
					comp, startPriceInput.getText().toString(), endPriceInput.getText().toString());
		}
	}
	
	/**
	 * Request code 1 comes from the departure picker and 2 from the arrival picker. Both labels
	 * are refreshed although only one city changed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves the current cities in place.
		if(resultCode == RESULT_OK) {
			Accity selectedCity = data.getParcelableExtra("com.alsavo.airpaz.prefix.selectedCity");
			
			if (requestCode == 1) {
				fromCity = selectedCity;
			} else if (requestCode == 2) {
				toCity = selectedCity;
			}
			
			fromNameText.setText(fromCity.getCity());
			fromCodeText.setText(fromCity.getCode());
			toNameText.setText(toCity.getCity());
			toCodeText.setText(toCity.getCode());
		}
	}



	@Override
	public void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.paFromWrap:
				Intent fromIntent = new Intent(this, CityActivity.class);
				// The picked city comes back in onActivityResult under request code 1.
				startActivityForResult(fromIntent, 1);
				break;
				
			case R.id.paToWrap:
				Intent toIntent = new Intent(this, CityActivity.class);
				// The arrival picker is flagged with the isarrival extra and answers with request
				// code 2.
				toIntent.putExtra("com.alsavo.airpaz.prefix.isarrival", true);
				startActivityForResult(toIntent, 2);
				break;
				
			// Both date fields share one picker, which is given the tapped field as its target.
			case R.id.paStartDate:
			case R.id.paEndDate:
				DatePickerFragment datePicker = new DatePickerFragment();
				
				EditText target = (EditText) findViewById(v.getId());
				datePicker.setTargetField(target);
				
				// Seeds the picker with the field's date, or with today when the field is empty.
				// For example, an empty end field opens on today's day, month and year.
				Calendar cal = Calendar.getInstance();
				String dateString = target.getText().toString();
				if (!dateString.equals("")) {
					cal.setTime(FormatUtils.parseDefaultDate(dateString));
				}
				Bundle args = new Bundle();
				args.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
				args.putInt("month", cal.get(Calendar.MONTH));
				args.putInt("year", cal.get(Calendar.YEAR));
				datePicker.setArguments(args);
				datePicker.show(getFragmentManager(), "datePicker");
				break;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters here: the views and spinner adapters must exist before the intent branch
		// sets selections and texts.
		setContentView(R.layout.activity_new_price_alert);
		
		airdata = ((Airdata) getApplicationContext());
		airdata.initialize(this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		
		currencySpinner = (Spinner) findViewById(R.id.paCurrency);
		comparisonSpinner = (Spinner) findViewById(R.id.paComparison);
		startPriceInput = (FormEditText) findViewById(R.id.paStartPrice);
		endPriceInput = (FormEditText) findViewById(R.id.paEndPrice);
		
		startDateInput = (EditText) findViewById(R.id.paStartDate);
		endDateInput = (EditText) findViewById(R.id.paEndDate);
		
		fromCodeText = (TextView) findViewById(R.id.paFromCode);
		fromNameText = (TextView) findViewById(R.id.paFromName);
		toCodeText = (TextView) findViewById(R.id.paToCode);
		toNameText = (TextView) findViewById(R.id.paToName);
		
		fromWrapLayout = (LinearLayout) findViewById(R.id.paFromWrap);
		toWrapLayout = (LinearLayout) findViewById(R.id.paToWrap);
		
		String[] currencyCodes = airdata.getCurrencyCodesList().toArray(new String[airdata.getCurrencyCodesList().size()]);
		currencySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.default_spinner, currencyCodes));
		
		comparisonSpinner.setAdapter(new ArrayAdapter<String>(this,
		 		R.layout.default_spinner, getResources().getStringArray(R.array.comparison_array)));
		
		// Only the presence of the extra matters, not its value.
		if (getIntent().hasExtra("com.alsavo.airpaz.prefix.fromMain")) {
			fromMain = true;
		}	
		
		// An id extra means edit mode. A missing comparison defaults to 2, the range option, and a
		// missing id becomes -1.
		if (getIntent().hasExtra("com.alsavo.airpaz.prefix.id")) {
			Intent intent = getIntent();
			
			editedAlert = new PriceAlert(
					intent.getIntExtra("com.alsavo.airpaz.prefix.id", -1),
					intent.getStringExtra("com.alsavo.airpaz.prefix.from"),
					intent.getStringExtra("com.alsavo.airpaz.prefix.to"), 
					intent.getIntExtra("com.alsavo.airpaz.prefix.comparison", 2),
					intent.getStringExtra("com.alsavo.airpaz.prefix.currency"), 
					intent.getSerializableExtra("com.alsavo.airpaz.prefix.startprice"),
					intent.getSerializableExtra("com.alsavo.airpaz.prefix.endprice"),
					intent.getSerializableExtra("com.alsavo.airpaz.prefix.startdate"),
					intent.getSerializableExtra("com.alsavo.airpaz.prefix.enddate"));
			
			getSupportActionBar().setTitle(getStringRes(R.string.edit_price_alert));
			// The subtitle uses the first part of each stored city string.
			getSupportActionBar().setSubtitle(editedAlert.getFromParts()[0] + " - " + editedAlert.getToParts()[0]);
			
			fromCity = new Accity(editedAlert.getFrom());
			toCity = new Accity(editedAlert.getTo());
			
			// Selects the alert's currency by its position in the same list that backs the
			// spinner.
			int selected = airdata.getCurrencyCodesList().indexOf(editedAlert.getCurrency());
			currencySpinner.setSelection(selected);
			
			startDateInput.setText(FormatUtils.formatDateWithStyle(editedAlert.getValidFrom(), 0));
			endDateInput.setText(FormatUtils.formatDateWithStyle(editedAlert.getValidTo(), 0));
			startPriceInput.setText(editedAlert.getMinPrice().toString());
			// Only the range option has a maximum price to show.
			if (editedAlert.getComparison() == 2) {
				endPriceInput.setText(editedAlert.getMaxPrice().toString());
			}
			
			comparisonSpinner.setSelection(editedAlert.getComparison());
			
		} else {
			// New alert: cities come from saved settings. Each missing one is replaced by a
			// default, which is saved so later launches read it back.
			SettingTable settingTable = new SettingTable(this);
			
			String fromCode = settingTable.getSetting("Selectfrom");
			String toCode = settingTable.getSetting("Selectto");
			
			if (fromCode == null) {
				fromCode = "Jakarta - CGK";
				settingTable.saveSetting("Selectfrom", fromCode);
			}
			
			if (toCode == null) {
				toCode = "Bali Denpasar - DPS";
				settingTable.saveSetting("Selectto", toCode);
			}
			
			fromCity = new Accity(fromCode);
			toCity = new Accity(toCode);
			
			// Preselects the app's current currency.
			int selected = airdata.getCurrencyCodesList().indexOf(airdata.getCurrencyCode());
			
			currencySpinner.setSelection(selected);
			
			// The default window starts tomorrow and ends 31 days from today, because the second
			// add moves the same calendar 30 more days.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date startVal = calendar.getTime();
			calendar.add(Calendar.DAY_OF_YEAR, 30);
			Date endVal = calendar.getTime();
			
			startDateInput.setText(FormatUtils.formatDateWithStyle(startVal, 0));
			endDateInput.setText(FormatUtils.formatDateWithStyle(endVal, 0));
		}
		
		fromNameText.setText(fromCity.getCity());
		toNameText.setText(toCity.getCity());
		fromCodeText.setText(fromCity.getCode());
		toCodeText.setText(toCity.getCode());
		
		// Looking the fragment up by tag reuses the one the FragmentManager restores after the
		// activity is recreated. A submission started before recreation therefore stays with the
		// same fragment.
		final FragmentManager fm = getFragmentManager();
		taskFragment = (TaskFragment) fm.findFragmentByTag("price_alert_fragment");
		
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "price_alert_fragment").commit();
		}
		
		// If the activity is recreated while a submission runs, the waiting dialog is shown again
		// until onResult or onCancelled closes it.
		if (taskFragment.isRunning()) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_price_alert, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Positions 0 and 1 compare against one threshold, so the maximum field is set to "-" and
		// disabled. Position 2 enables it and restores the edited alert's maximum, or clears it
		// for a new alert. Submission later reads the enabled state to decide whether to check the
		// maximum.
		switch(position) {
		case 0:
			endPriceInput.setText("-");
			endPriceInput.setEnabled(false);
			break;
		case 1:
			endPriceInput.setText("-");
			endPriceInput.setEnabled(false);
			break;
		case 2:
			if (editedAlert != null) {
				endPriceInput.setText(editedAlert.getMaxPrice().toString());
			} else {
				endPriceInput.setText("");
			}
			endPriceInput.setEnabled(true);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.submit_price_alert:
				if (!airdata.isNetworkConnected()) {
					Toast.makeText(NewPriceAlertActivity.this, getStringRes(R.string.er_no_connection_found),
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The start price is always checked by its own validators; the end price only when
				// its field is enabled, which is the range option.
				boolean valid = startPriceInput.testValidity();
				
				// check start and end price
				if (endPriceInput.isEnabled()) {
					// The end price is tested before the && so both fields show their errors, even
					// when the start price has already failed.
					valid = endPriceInput.testValidity() && valid;
					if (valid) {
						try {
							// Both prices must parse as floats. A start above the end, such as 500
							// against 300, is rejected, and so is either price above 20,000,000. A
							// parse failure is logged to Crashlytics and blocks the submission.
							float startPrice = Float.valueOf(startPriceInput.getText().toString());
							float endPrice = Float.valueOf(endPriceInput.getText().toString());
							if (startPrice > endPrice) {
								Toast.makeText(NewPriceAlertActivity.this, getStringRes(R.string.er_end_price), Toast.LENGTH_SHORT).show();
								valid = false;
							} else if (startPrice > 20000000 || endPrice > 20000000) {
								Toast.makeText(NewPriceAlertActivity.this, getStringRes(R.string.er_too_high_price), Toast.LENGTH_SHORT).show();
								valid = false;
							}
						} catch (Exception e) {
							com.crashlytics.android.Crashlytics.log("Price Alert : Error float. Start=" + startPriceInput.getText().toString() +
									" End=" + endPriceInput.getText().toString());
							valid = false;
						}
					}
				}
				
				if (valid) {
					// Dates are parsed from the displayed text here, so performWork sends exactly
					// what the fields show.
					startDate = FormatUtils.parseDefaultDate(startDateInput.getText().toString());
					endDate = FormatUtils.parseDefaultDate(endDateInput.getText().toString());
					
					boolean sameCity = false;
					
					// Any airport shared by the two cities blocks the alert. For example,
					// departure airports CGK and HLP against an arrival list containing HLP match
					// on HLP, and both loops stop.
					String[] fromAirports = fromCity.getAirports();
					for (String fromAirport : fromAirports) {
						String[] toAirports = toCity.getAirports();
						for (String toAirport : toAirports) {
							if (fromAirport.equals(toAirport)) {
								sameCity = true;
								break;
							}
						}
						if (sameCity) {
							break;
						}
					}
					
					if (sameCity) {
						Toast.makeText(NewPriceAlertActivity.this, getStringRes(R.string.er_same_cities),
								Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Date.compareTo returns 1 only when the start is after the end, so equal
					// dates are accepted.
					if (startDate.compareTo(endDate) == 1) {
						Toast.makeText(NewPriceAlertActivity.this, getStringRes(R.string.er_end_date),
								Toast.LENGTH_SHORT).show();
						break;
					}
					
					// The dialog stays up until onResult or onCancelled closes it.
					progressDialog = ProgressDialog.show(this, "", getStringRes(R.string.please_wait), true);
					taskFragment.startTask();
				}
				break;
			
			case android.R.id.home:
				finish();
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Listeners are detached while paused, so taps and spinner callbacks cannot reach the
		// activity until onResume attaches them again.
		fromWrapLayout.setOnClickListener(null);
		toWrapLayout.setOnClickListener(null);
		startDateInput.setOnClickListener(null);
		endDateInput.setOnClickListener(null);
		comparisonSpinner.setOnItemSelectedListener(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		fromWrapLayout.setOnClickListener(this);
		toWrapLayout.setOnClickListener(this);
		startDateInput.setOnClickListener(this);
		endDateInput.setOnClickListener(this);
		comparisonSpinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate shows the dialog again while the submission still runs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
