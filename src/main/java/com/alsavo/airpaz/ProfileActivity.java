/*
 * Loads the member's profile as raw JSON, fills a form with title, names, country and mobile,
 * validates edits and submits them through a retained task fragment. The loaded JSON is kept so
 * that fields the form lacks (language, city, nationality, time zone offset and zone) are sent
 * back unchanged. It also gates the country listener, so the mobile field changes only once the
 * profile is loaded. A valid mobile number must begin with "+" and the chosen country's dial code.
 * A progress dialog covers loading and submitting and is rebuilt after recreation if the task is
 * still running. On code 1 the display name is stored, the phone is put on the Parse installation
 * and the screen closes.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.app.ProgressDialog;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.api.ProfileApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.database.BaseTable;
import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.loader.RawJsonLoader;
import com.parse.ParseInstallation;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends ActionBarActivity 
 implements LoaderCallbacks<JSONObject>, OnItemSelectedListener,
 TaskCallback {

	private LoaderCallbacks<JSONObject> loaderCallbacks;
	
	/**
	 * Title positions 0, 1 and 2 stand for Mr, Mrs and Ms, both when filling the form and when
	 * submitting it.
	 */
	private Spinner titleSpinner,countrySpinner;
	private FormEditText firstName,lastName,mobile;
	
	private ProgressDialog progressDialog;
	private TaskFragment taskFragment;
	
	private Airdata airdata;
	
	/**
	 * Null until the load delivers data; onItemSelected does nothing while it is null.
	 */
	private JSONObject profile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setSubtitle(airdata.getFullName());

		titleSpinner=(Spinner)findViewById(R.id.epTitle);
		countrySpinner=(Spinner)findViewById(R.id.epCountry);
		firstName=(FormEditText)findViewById(R.id.epFirstname);
		lastName=(FormEditText)findViewById(R.id.epLastname);
		mobile=(FormEditText)findViewById(R.id.epMobile);
		
		//create adapter for spinners
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				R.layout.default_spinner, 
	            getResources().getStringArray(R.array.title_array));
		titleSpinner.setAdapter(adapter);
		adapter = new ArrayAdapter<String>(
				this,
				R.layout.default_spinner, 
				airdata.getCountryNames());
		// Spinner positions are used as indexes into getCountryAt when reading, and come from
		// getCountryCodes when the profile is filled in.
		countrySpinner.setAdapter(adapter);
		countrySpinner.setOnItemSelectedListener(this);
		
		loaderCallbacks = this;
		getLoaderManager().initLoader(409, null, this.loaderCallbacks);
		
		//add task fragment
		FragmentManager fm =  getFragmentManager();
		// The retained fragment is found by tag so a submit in progress outlives recreation; a new
		// one is added only on first creation.
		taskFragment = (TaskFragment) fm.findFragmentByTag("profile_fragment");
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (taskFragment == null) {    	
        	taskFragment = new TaskFragment();
        	fm.beginTransaction().add(taskFragment, "profile_fragment").commit();
        } 
        
      //check if there's a running task to re create the dialog
        if (taskFragment.isRunning()) {
        	// After recreation the field is null, so a new dialog is created; an existing but
        	// hidden one is shown again.
        	if (progressDialog==null) {
        		progressDialog = ProgressDialog.show(this, 
        				"", 
        				getString(R.string.please_wait), 
        				true);
        	}
        	if (!progressDialog.isShowing()) {
        		progressDialog.show();
        	}
        }
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

// Handle item selection
		boolean returnValue=true;
		
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();
				break;
				
			case R.id.submit_profile :
				
				// All three fields are tested even after one fails, so each one shows its own
				// error.
				boolean valid=true;
				
				if (firstName.testValidity()) {
					//nothing need to be done here
				} else{
					valid=false;
				}
				
				if (lastName.testValidity()) {
					//nothing need to be done here
				} else{
					valid=false;
				}
				
				if (mobile.testValidity()) {
					// With dial code "62" the prefix is "+62", so "+62812" passes and "0812" gets
					// the format error. The prefix check runs only when the field's own validation
					// passed.
					String selfMobileNo = "+"+airdata.getCountryAt(countrySpinner.getSelectedItemPosition()).getDialCode(); 
					if (!mobile.getText().toString().startsWith(selfMobileNo)) {
						mobile.setError(getString(R.string.er_format_mobile));
						valid=false;
					}
				} 
				
				if (valid) {
					//do submit
					if (progressDialog==null) {
						progressDialog = ProgressDialog.show(this, 
								"", 
								getString(R.string.please_wait), 
								true);
					}
					if (!progressDialog.isShowing()) {
							progressDialog.show();
					}
					// performWork then reads the form fields and spinner positions from the task.
					taskFragment.startTask();
				}
				
				break;
				
			default:
				returnValue= super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// Runs only when initLoader has to create a loader, so the dialog appears for a real
		// fetch; showProfile dismisses it.
		if (progressDialog==null) {
    		progressDialog = ProgressDialog.show(this, 
    				"", 
    				getString(R.string.please_wait), 
    				true);
    	}
    	if (!progressDialog.isShowing()) {
    		progressDialog.show();
    	}
		return new RawJsonLoader(this, airdata.getToken(), airdata.getMemberId());
	}

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
		showProfile(loader, data);
	}

	public void showProfile(Loader<JSONObject> loader, JSONObject data) {
		
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Null data means the fetch failed; the screen shows a toast and closes.
		if (data!=null) {
			try {
				// Assigned before the fields are filled, so from here on country selections may
				// rewrite the mobile prefix in onItemSelected.
				profile=data;
				firstName.setText(data.getString("MmFirstName"));
				lastName.setText(data.getString("MmLastName"));
				// The country code's index in the code list selects the spinner row, which relies
				// on both lists sharing one order.
				countrySpinner.setSelection(airdata.getCountryCodes().indexOf(data.getString("MmCountry")));
				mobile.setText(data.getString("MmMobile"));
				String loadedtitleSelect = data.getString("MmTitle");
				// Compares against "MR" and "MRS"; any other value, including "MS", selects
				// position 2.
				if (loadedtitleSelect.equals("Mr".toUpperCase())) {
					titleSpinner.setSelection(0);
				} else if (loadedtitleSelect.equals("Mrs".toUpperCase())) {
					titleSpinner.setSelection(1);
				} else {
					titleSpinner.setSelection(2);
				}
				
			} catch (JSONException e) {
				// A missing key stops filling at that field; fields set before it keep their
				// values.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
		// nothing to see here folk
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Selection events that arrive before the profile is loaded leave the mobile field alone.
		if (profile!=null) {
			String selfMobileNo = "+"+airdata.getCountryAt(position).getDialCode(); 
			if (!mobile.getText().toString().startsWith(selfMobileNo)) {
				// The whole number is replaced by the bare prefix, so digits typed under the
				// previous country's code are dropped.
				mobile.setText(selfMobileNo);
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public Integer performWork() {
		ProfileApi profileApi = new ProfileApi();
		// Stays 0, a rejection, when the loaded profile lacks a field sent back.
		Integer editProfileResult = 0;
		try {
			String titleSelect = "Mr";
			// Positions 1 and 2 replace the default; any other position, including 0, sends "Mr".
			switch(titleSpinner.getSelectedItemPosition()) {
				case 1:
					titleSelect="Mrs";
					break;
				case 2:
					titleSelect="Ms";
					break;
			}
			// The country is sent as its code from the same spinner position; the other profile
			// values are passed back exactly as loaded.
			editProfileResult =profileApi.editProfile(firstName.getText().toString(), 
					lastName.getText().toString(), 
					mobile.getText().toString(), 
					airdata.getCountryAt(countrySpinner.getSelectedItemPosition()).getCode(), 
					titleSelect, 
					profile.getString("MmLang"), 
					profile.getString("MmCity"), 
					profile.getString("MmNationality"), 
					profile.getString("MmTzOffset"), 
					profile.getString("MmZone"), 
					airdata.getToken(), 
					airdata.getMemberId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return editProfileResult;
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onProgress(int progress) {
		//do nothing
	}

	@Override
	public void onResult(Integer result) {
		// 1 means saved and 0 shows a failure toast; any other code only dismisses the dialog
		// below.
		switch(result) {
			case 1:
				// The settings write is committed because setTransactionSuccessful comes before
				// endTransaction.
				BaseTable.beginTransaction();
				SettingTable settingTable = new SettingTable(this);
				
				String fullName = firstName.getText().toString()+
									" "+
									lastName.getText().toString();
				
				// With an empty last name no settings row is written and fullName becomes the
				// first name twice; only airdata receives that value.
				if (lastName.getText().toString().equals("")) {
					fullName = firstName.getText().toString()+
					" "+
					firstName.getText().toString();
				} else {
					settingTable.saveSetting("Fullname", fullName);
				}
				BaseTable.setTransactionSuccessful();
				BaseTable.endTransaction();
				
				ParseInstallation p = ParseInstallation.getCurrentInstallation();
				p.put("phone", mobile.getText().toString());
				// Runs in the background; the screen closes without waiting for it.
				p.saveInBackground();
				
				airdata.setFullName(fullName);
				Toast.makeText(ProfileActivity.this, getString(R.string.info_success_edit_profile), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 0:
				Toast.makeText(this, getString(R.string.er_failed_edit_profile), Toast.LENGTH_SHORT).show();
				break;
		}
		// Dismissed after the switch, so on success it still closes while finish is pending.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
	}

}
