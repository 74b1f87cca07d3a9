/*
 * Runs a two-step sign-up on one screen. The step field chooses which layout is visible, what
 * submitUser validates and what performWork sends. The request runs through a TaskFragment:
 * submitUser calls startTask, and performWork and onResult are this class's TaskCallback methods.
 * Step is saved in onSaveInstanceState and restored in onCreate. A task still running after
 * recreation gets a new progress dialog, because onDestroy dismissed the old one.
 */
package com.alsavo.airpaz;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.api.MemberApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen. Step 0 registers the member, who gets a code by e-mail; step 1 verifies that
 * code, activates the account with the chosen password and logs in.
 */
public class UserActivity extends ActionBarActivity implements TaskCallback {
	private Airdata airdata;
	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;
	private Spinner titleSpinner, countrySpinner;
	private FormEditText firstName, lastName, email, mobile, code, password;
	/**
	 * 0 shows the sign-up form and 1 the verification form. Only showVerifyStep sets 1, and
	 * nothing sets it back to 0.
	 */
	private int step = 0;
	/**
	 * Set in submitUser at step 0 and read by performWork. They are not kept in the saved instance
	 * state.
	 */
	private String title, country;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		titleSpinner = (Spinner) findViewById(R.id.usTitle);
		countrySpinner = (Spinner) findViewById(R.id.usCountry);
		firstName = (FormEditText) findViewById(R.id.usFirstname);
		lastName = (FormEditText) findViewById(R.id.usLastname);
		email = (FormEditText) findViewById(R.id.usEmail);
		mobile = (FormEditText) findViewById(R.id.usMobile);
		code = (FormEditText) findViewById(R.id.usCode);
		password = (FormEditText) findViewById(R.id.usPassword);

		titleSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.default_spinner,
				getResources().getStringArray(R.array.title_array)));
		countrySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.default_spinner,
				airdata.getCountryNames()));
		// Preselects the app's current country by finding its code in the code list.
		countrySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));

		// Only a saved step of 1 changes the layout after recreation.
		if (savedInstanceState != null && savedInstanceState.getInt("step") == 1) {
			showVerifyStep();
		}

		FragmentManager fm = getFragmentManager();
		// Looked up by tag, so a recreated activity reuses the fragment that is already added,
		// along with its task state, instead of adding a second one.
		taskFragment = (TaskFragment) fm.findFragmentByTag("user_fragment");
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "user_fragment").commit();
		}
		// The previous dialog was dismissed in onDestroy, so a task that is still running needs a
		// new one.
		if (taskFragment.isRunning()) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		}
	}

	private void showVerifyStep() {
		step = 1;
		findViewById(R.id.usSignUpLayout).setVisibility(View.GONE);
		findViewById(R.id.usVerifyLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Button of the current step: both steps send only when their fields are valid.
	 */
	public void submitUser(View view) {
		boolean valid;
		if (step == 0) {
			valid = firstName.testValidity();
			// &= is used instead of && so testValidity runs on every field and each can mark its
			// own error, not only the first invalid one.
			valid &= lastName.testValidity();
			valid &= email.testValidity();
			valid &= mobile.testValidity();
			// Positions 0, 1 and 2 of title_array are Mr, Mrs and Ms.
			title = new String[] {"Mr", "Mrs", "Ms"}[titleSpinner.getSelectedItemPosition()];
			// The same position indexes getCountryCodes as the names shown in the spinner, so a
			// chosen name maps to its code.
			country = airdata.getCountryCodes().get(countrySpinner.getSelectedItemPosition());
		} else {
			valid = code.testValidity();
			valid &= password.testValidity();
		}
		if (valid) {
			// The dialog is shown before startTask, and onResult dismisses it.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
			taskFragment.startTask();
		}
	}

	private void showAccountActiveDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.er_account_active)
				.setPositiveButton(R.string.open_website, new OpenWebsiteOnClickListener(this))
				.setNegativeButton(R.string.ok, null)
				.show();
	}

	@Override
	public Integer performWork() {
		MemberApi api = new MemberApi();
		// The e-mail is read at both steps: step 1 verifies and activates the address typed at
		// step 0, whose field stays in the hidden layout.
		String mail = email.getText().toString();
		if (step == 0) {
			return api.signUpMember(title, firstName.getText().toString(), lastName.getText().toString(),
					mobile.getText().toString(), mail, country, airdata.getLanguage2());
		}
		String verifyCode = code.getText().toString();
		// Any verify result other than 1 goes to onResult unchanged, for example 2 for a wrong
		// code or 3.
		int verified = api.verifyAccountCode(mail, verifyCode);
		if (verified != 1) {
			return verified;
		}
		String response = api.activateAccount(mail, verifyCode, password.getText().toString());
		// An activation answer of "2" is passed on as result 2, which onResult shows as an invalid
		// code.
		if (response.equals("2")) {
			return 2;
		}
		try {
			// The activation answer is the member's session, as the login answer is.
			if (!response.equals("") && airdata.login(new JSONObject(response))) {
				return 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onResult(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 0 is checked first at either step, so any failure reported as 0 shows the connection
		// message.
		if (result == 0) {
			Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
		} else if (step == 0 && result == 1) {
			showVerifyStep();
			Toast.makeText(this, getString(R.string.info_code_sent), Toast.LENGTH_LONG).show();
		} else if (step == 1 && result == 1) {
			// Opens the settings tab logged in, replacing the logged-out main screen.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("com.alsavo.airpaz.prefix.isrecreated", true);
			// CLEAR_TOP removes the activities above an existing MainActivity in the task, this
			// one included, before that activity receives the intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (step == 1 && result == 2) {
			code.setError(getString(R.string.er_invalid_code));
		} else {
			// Sign-up result 2 and verify result 3: the e-mail already has an active account.
			showAccountActiveDialog();
		}
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only step is saved here; onCreate reads it back to choose the layout.
		outState.putInt("step", step);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so the dialog does not outlive its window; onCreate shows a new one if the
		// task is still running.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
