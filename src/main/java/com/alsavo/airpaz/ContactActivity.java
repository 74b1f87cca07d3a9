/*
 * Lets the user add or edit either a customer contact or a passenger, chosen by two intent extras:
 * type 0 is a customer and any other value is a passenger, while access 1 adds and 0 edits a
 * Contact passed in. onCreate shows only the inputs for that type and fills them from the passed
 * Contact when editing. For a new passenger it also starts a loader whose list fills
 * contactSpinner. The submit item validates the form, then starts the retained TaskFragment;
 * performWork reads the same views to call CustomerApi or PassengerApi, and onResult reports the
 * outcome and closes the screen on success.
 */
package com.alsavo.airpaz;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.alsavo.airpaz.api.CustomerApi;
import com.alsavo.airpaz.api.PassengerApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.CityInfo;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.loader.ListDataLoader;
import com.alsavo.airpaz.ui.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContactActivity extends ActionBarActivity implements TaskCallback, View.OnClickListener, AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks {
	private Spinner typeSpinner;
	private Spinner contactSpinner;
	private Spinner titleGenderSpinner;
	private Spinner countrySpinner;
	private Spinner nationalitySpinner;
	private Spinner passportCountrySpinner;
	private Spinner idCardCountrySpinner;
	private FormEditText birthDateEdit, firstNameEdit, lastNameEdit, emailEdit, mobileEdit,
		passportEdit, idCardEdit, passportExpiryEdit;
	private TextView birthDateDesc, titleGenderDesc;

	/**
	 * Record being edited; stays null when adding.
	 */
	private Contact contact;
	private Airdata airdata;

	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;
	/**
	 * Intent extra: 0 builds the customer form, and any other value builds the passenger form.
	 */
	private int type = 0;
	/**
	 * Intent extra: 1 creates a new record; 0 edits the Contact passed under the obj extra.
	 */
	private int access = 1;
	/**
	 * Last typeSpinner position that onItemSelected acted on. It starts at 0, which matches
	 * title_array already set on titleGenderSpinner, so the first callback for position 0 changes
	 * nothing.
	 */
	private int selectedType = 0;

	private LoaderManager.LoaderCallbacks loaderCallbacks;
	/**
	 * Contacts delivered by the loader. When adding a passenger, performWork indexes this list by
	 * contactSpinner position, so both must keep the same order.
	 */
	private List contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		// Airdata is the Application object; initialize runs before any of its country or session
		// data is read below.
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);
		loaderCallbacks = this;
		type = getIntent().getIntExtra("com.alsavo.airpaz.prefix.type", 0);
		access = getIntent().getIntExtra("com.alsavo.airpaz.prefix.access", 1);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		typeSpinner = (Spinner) findViewById(R.id.ccType);
		contactSpinner = (Spinner) findViewById(R.id.ccContact);
		titleGenderSpinner = (Spinner) findViewById(R.id.ccTitleGender);
		titleGenderSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, getResources()
			.getStringArray(R.array.title_array)));

		countrySpinner = (Spinner) findViewById(R.id.ccCountry);
		nationalitySpinner = (Spinner) findViewById(R.id.ccNationality);
		idCardCountrySpinner = (Spinner) findViewById(R.id.ccIdcardCountry);
		passportCountrySpinner = (Spinner) findViewById(R.id.ccPassportCountry);
		birthDateEdit = (FormEditText) findViewById(R.id.ccBirthDate);
		firstNameEdit = (FormEditText) findViewById(R.id.ccFirstname);
		lastNameEdit = (FormEditText) findViewById(R.id.ccLastname);
		emailEdit = (FormEditText) findViewById(R.id.ccEmail);
		mobileEdit = (FormEditText) findViewById(R.id.ccMobile);
		idCardEdit = (FormEditText) findViewById(R.id.ccIdcard);
		passportEdit = (FormEditText) findViewById(R.id.ccPassport);
		passportExpiryEdit = (FormEditText) findViewById(R.id.ccPassportExpiry);
		birthDateDesc = (TextView) findViewById(R.id.ccBirthDateDesc);
		titleGenderDesc = (TextView) findViewById(R.id.ccTitleGenderDesc);

		String[] typeArray = getResources().getStringArray(R.array.type_array);

		if (type == 0) {
			// Customer type
			// Hide the passenger specific wrappers and inputs
			LinearLayout typeWrap = (LinearLayout) findViewById(R.id.ccTypeWrap);
			LinearLayout passengerWrap = (LinearLayout) findViewById(R.id.ccPassengerWrap);

			typeWrap.setVisibility(View.GONE);
			passengerWrap.setVisibility(View.GONE);
			birthDateEdit.setVisibility(View.GONE);
			birthDateDesc.setVisibility(View.GONE);

			countrySpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, airdata
				.getCountryNames()));

			// Adjust spinner size
			LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(35), 1.0F);
			// The fixed 35dp height and weight of 1 apply to the title spinner only on the
			// customer form.
			titleGenderSpinner.setLayoutParams(spinnerParams);

			// Prefill the mobile number with the dialling code of the default country
			mobileEdit.setText("+" + airdata.getCountry().getPhoneCode());
			// The listener is set after the prefill; from then on it rewrites the prefix whenever
			// the chosen country's dialling code no longer matches.
			countrySpinner.setOnItemSelectedListener(this);
		} else {
			// Passenger type
			// Get the contact list
			if (access == 1) {
				// Only a new passenger needs the contact list; onCreateLoader shows the progress
				// dialog and the result arrives in onLoadFinished.
				getLoaderManager().initLoader(407, null, loaderCallbacks);
			} else {
				// Hide the linear layout
				LinearLayout cpWrapper = (LinearLayout) findViewById(R.id.ccCPWrap);
				cpWrapper.setVisibility(View.GONE);
			}

			// hide contact section
			LinearLayout contactWrapper = (LinearLayout) findViewById(R.id.ccContactWrap);
			contactWrapper.setVisibility(View.GONE);

			typeSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, typeArray));
			typeSpinner.setOnItemSelectedListener(this);

			nationalitySpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, airdata
				.getCountryNames()));
			passportCountrySpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner,
				airdata.getCountryNames()));
			idCardCountrySpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, airdata
				.getCountryNames()));

			// Both date fields open a DatePickerFragment through onClick rather than being typed
			// into.
			birthDateEdit.setOnClickListener(this);
			passportExpiryEdit.setOnClickListener(this);
		}
		if (access == 1) {
			if (type == 0) {
				// Adjust the title
				getSupportActionBar().setTitle(getString(R.string.new_contact));

				// Set the default country
				countrySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));
			} else {
				// Adjust the title
				getSupportActionBar().setTitle(getString(R.string.new_passenger));

				// Set the default country
				nationalitySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));
				// indexOf turns the default country's code into a spinner position, which relies
				// on getCountryCodes and getCountryNames sharing the same order.
				passportCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(
					airdata.getCountry().getCode()));
				idCardCountrySpinner.setSelection(airdata.getCountryCodes()
					.indexOf(airdata.getCountry().getCode()));
			}
		} else {
			// Editing needs the passed Contact; without it the activity closes at once and the
			// rest of setup is skipped.
			contact = getIntent().getParcelableExtra("com.alsavo.airpaz.prefix.obj");
			if (contact == null) {
				finish();
				return;
			}

			// Adjust the title
			String title = titleForIndex(contact.getTitleCode());
			// For example, title code 2 and full name Ann Lee give the title "Ms. Ann Lee".
			getSupportActionBar().setTitle(title + ". " + contact.getFullName());

			// Adjust the subtitle
			if (contact.getType() == 0) {
				getSupportActionBar().setSubtitle(contact.getEmail());
			} else {
				getSupportActionBar().setSubtitle(typeArray[contact.getType() - 1]);
			}

			firstNameEdit.setText(contact.getFirstName());
			lastNameEdit.setText(contact.getLastName());
			if (type == 0) {
				emailEdit.setText(contact.getEmail());

				titleGenderSpinner.setSelection(contact.getTitleCode());
				countrySpinner.setSelection(airdata.getCountryCodes().indexOf(contact.getCountry()));
				mobileEdit.setText(contact.getMobile());
			} else {
				passportEdit.setText(contact.getPassportNumber());
				idCardEdit.setText(contact.getIdCardNumber());
				// Dates stored as 0000-00-00 leave the field empty; other dates are reformatted
				// with style 0 for display.
				if (!contact.getDob().equals("0000-00-00")) birthDateEdit.setText(FormatUtils.formatDateString(contact.getDob(), 0));
				if (!contact.getPassportExpiry().equals("0000-00-00")) passportExpiryEdit.setText(FormatUtils.formatDateString(contact.getPassportExpiry(), 0));

				// An empty nationality or issuing country falls back to the app's default country,
				// here and in the two blocks below.
				if (!contact.getNationality().equals("")) {
					nationalitySpinner.setSelection(airdata.getCountryCodes().indexOf(
						contact.getNationality()));
				} else {
					nationalitySpinner.setSelection(airdata.getCountryCodes().indexOf(
						airdata.getCountry().getCode()));
				}

				if (!contact.getPassportIssuingCountry().equals("")) {
					passportCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(
						contact.getPassportIssuingCountry()));
				} else {
					passportCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(
						airdata.getCountry().getCode()));
				}

				if (!contact.getIdCardIssuingCountry().equals("")) {
					idCardCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(
						contact.getIdCardIssuingCountry()));
				} else {
					idCardCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(
						airdata.getCountry().getCode()));
				}

				// Contact types start at 1 while spinner positions start at 0, so type 1 selects
				// position 0. For other types, the later onItemSelected call rebuilds the gender
				// adapter and reselects getGenderCode.
				typeSpinner.setSelection(contact.getType() - 1);
				// adjust selection based on the type: adult, child and infant
				if (contact.getType() == 1) {
					titleGenderSpinner.setSelection(contact.getTitleCode());
				} else {
					// set description
					titleGenderDesc.setText(getString(R.string.gender));

					// set adapter to gender from title
					titleGenderSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner,
						getResources().getStringArray(R.array.gender_array)));

					// set the selection
					titleGenderSpinner.setSelection(contact.getGenderCode());
				}
			}
		}

		// Setup task
		FragmentManager fm = getFragmentManager();
		// The fragment is looked up by tag so one kept across a configuration change is reused
		// along with its running task.
		taskFragment = (TaskFragment) fm.findFragmentByTag("contact_fragment");

		// If the Fragment is non-null, then it is being retained
		// over a configuration change.
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "contact_fragment").commit();
		}

		// If a task survived recreation, the progress dialog is shown again, since progressDialog
		// is a fresh field on the new instance.
		if (taskFragment.isRunning()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean action;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				action = true;
				break;
			case R.id.submit_contact:
				action = true;
				// Every check below still runs after an earlier failure, so each bad field gets
				// its own error at once.
				boolean inputValid = firstNameEdit.testValidity();

				// split drops trailing empty strings but keeps inner ones. "Ann Lee" gives 2
				// parts, "Ann  Lee" with two spaces gives 3, and "Ann " gives 1.
				String[] nameArray = firstNameEdit.getText().toString().split(" ");
				// adjust the validation based on the type
				if (type == 0) {
					// testValidity() comes before && so it is called even when inputValid is already false.
					inputValid = emailEdit.testValidity() && inputValid;
					// Customer first names allow letters and spaces only, at most two words, and 2
					// to 20 characters after trim. Only the first rule that fails sets its error.
					if (!firstNameEdit.getText().toString().matches("^[a-zA-Z ]*$")) {
						inputValid = false;
						firstNameEdit.setError(getString(R.string.er_name_characters));
					} else if (nameArray.length > 2) {
						inputValid = false;
						firstNameEdit.setError(getString(R.string.er_name_contacts));
					} else {
						int lengthName = firstNameEdit.getText().toString().trim().length();
						if (lengthName < 2 || lengthName > 20) {
							inputValid = false;
							firstNameEdit.setError(getString(R.string.er_name_length));
						}
					}
					inputValid = mobileEdit.testValidity() && inputValid;

					// The phone format is checked only when every earlier field passed, against
					// the dialling code of the country selected in countrySpinner.
					if (inputValid) {
						CityInfo cityInfo = airdata.getCountryAt(countrySpinner
							.getSelectedItemPosition());
						String mobile = mobileEdit.getText().toString();

						if (inputValid) {
							if (!FormatUtils.isValidPhoneNumber(cityInfo.getPhoneCode(), mobile)) {
								inputValid = false;
								mobileEdit.setError(getString(R.string.er_format_mobile));
							}
						}
					}

				} else {
					// Passenger first names must be a single word: any inner space yields more
					// than one part.
					if (nameArray.length > 1) {
						inputValid = false;
						firstNameEdit.setError(getString(R.string.er_name_space));
					} else {
						int lengthName = firstNameEdit.getText().toString().trim().length();
						if (lengthName < 2 || lengthName > 20) {
							inputValid = false;
							firstNameEdit.setError(getString(R.string.er_name_length));
						}
					}
				}

				// Last names allow letters only, with no spaces. Empty is accepted; otherwise the
				// name must have 2 to 20 characters.
				int lengthLastName = lastNameEdit.getText().toString().trim().length();
				if (!lastNameEdit.getText().toString().matches("^[a-zA-Z]*$")) {
					inputValid = false;
					lastNameEdit.setError(getString(R.string.er_name_characters));
				} else if (lengthLastName != 0 && (lengthLastName < 2 || lengthLastName > 20)) {
					inputValid = false;
					lastNameEdit.setError(getString(R.string.er_name_length));
				}

				if (inputValid) {
					// With a connection, the progress dialog opens before the task starts and
					// onResult or onCancelled dismisses it. Without one, only a toast is shown.
					if (airdata.isNetworkConnected()) {
						progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
						taskFragment.startTask();
					} else {
						Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT)
							.show();
					}
				}
				break;
			default:
				action = super.onOptionsItemSelected(item);
				break;
		}
		return action;
	}

	@Override
	public void onProgress(int percent) {
	}

	@Override
	public void onResult(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 0 keeps the form open with a failure toast. 1 shows success and returns RESULT_OK so the
		// caller can reload, then closes. Any other value only dismisses the dialog.
		switch (result) {
			case 0:
				if (type == 0 && access == 1) {
					Toast.makeText(this, getString(R.string.er_failed_add_contact), Toast.LENGTH_SHORT)
						.show();
				} else if (type == 0 && access == 0) {
					Toast.makeText(this, getString(R.string.er_failed_edit_contact), Toast.LENGTH_SHORT)
						.show();
				} else if (type == 1 && access == 1) {
					Toast.makeText(this, getString(R.string.er_failed_add_passenger), Toast.LENGTH_SHORT)
						.show();
				} else if (type == 1 && access == 0) {
					Toast.makeText(this, getString(R.string.er_failed_edit_passenger), Toast.LENGTH_SHORT)
						.show();
				}
				break;
			case 1:
				if (type == 0 && access == 1) {
					Toast.makeText(this, getString(R.string.info_success_add_contact), Toast.LENGTH_SHORT)
						.show();
				} else if (type == 0 && access == 0) {
					Toast.makeText(this, getString(R.string.info_success_edit_contact), Toast.LENGTH_SHORT)
						.show();
				} else if (type == 1 && access == 1) {
					Toast.makeText(this, getString(R.string.info_success_add_passenger), Toast.LENGTH_SHORT)
						.show();
				} else if (type == 1 && access == 0) {
					Toast.makeText(this, getString(R.string.info_success_edit_passenger),
						Toast.LENGTH_SHORT).show();
				}
				setResult(RESULT_OK, new Intent());
				finish();
				break;
		}
	}

	/**
	 * Reads the form views when called and sends them to CustomerApi or PassengerApi; the Integer
	 * returned is what onResult receives.
	 */
	@Override
	public Integer performWork() {
		// Perform the work
		Integer ret;
		if (type == 0) {
			// Customer calls send titleForIndex of the spinner position and the country code at
			// countrySpinner's position.
			String titleStr = titleForIndex(titleGenderSpinner.getSelectedItemPosition());
			CustomerApi customerApi = new CustomerApi();
			if (access == 1) {
				ret = customerApi.addCustomer(airdata.getToken(), airdata.getMemberId(), titleStr,
					firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit
						.getText().toString(), airdata.getLanguage2(), mobileEdit.getText().toString(),
					airdata.getCountryAt(countrySpinner.getSelectedItemPosition()).getCode());
			} else {
				ret = customerApi.editCustomer(airdata.getToken(), airdata.getMemberId(),
					contact.getId(), titleStr, firstNameEdit.getText().toString(), lastNameEdit.getText()
						.toString(), emailEdit.getText().toString(), airdata.getLanguage2(), mobileEdit
						.getText().toString(), airdata.getCountryAt(countrySpinner.getSelectedItemPosition())
						.getCode());
			}
		} else {
			String passType;
			String genderStr = "Male";
			String titleStr = "Mr";
			String birthDateStr = "";
			String passportExpiryDateStr = "";

			// Position 0 is an adult, and its passType is the title, e.g. "Ms". Position 1 is Child
			// and any other is Infant.
			if (typeSpinner.getSelectedItemPosition() != 0) {
				if (typeSpinner.getSelectedItemPosition() == 1) {
					passType = "Child";
				} else {
					passType = "Infant";
				}

				// Child and infant use the gender list, where position 1 is Female. titleStr is
				// only used to build passType, so for these types it goes unused.
				if (titleGenderSpinner.getSelectedItemPosition() == 1) {
					genderStr = "Female";
				} else {
					genderStr = "Male";
				}
			} else {
				// Adult title positions: 0 gives Mr/Male (the defaults), 1 gives Mrs/Female, 2
				// gives Ms/Female.
				if (titleGenderSpinner.getSelectedItemPosition() == 2) {
					genderStr = "Female";
					titleStr = "Ms";
				} else if (titleGenderSpinner.getSelectedItemPosition() == 1) {
					genderStr = "Female";
					titleStr = "Mrs";
				}
				passType = titleStr;
			}

			PassengerApi passengerApi = new PassengerApi();
			// Empty date fields are sent as empty strings; filled ones are parsed from the display
			// format and rewritten with style 1.
			if (!birthDateEdit.getText().toString().equals("")) {
				Date birthDate = FormatUtils.parseDefaultDate(birthDateEdit.getText().toString());
				birthDateStr = FormatUtils.formatDateWithStyle(birthDate, 1);
			}
			if (!passportExpiryEdit.getText().toString().equals("")) {
				Date passportExpiryDate = FormatUtils.parseDefaultDate(passportExpiryEdit.getText()
					.toString());
				passportExpiryDateStr = FormatUtils.formatDateWithStyle(passportExpiryDate, 1);
			}

			if (access == 1) {
				// A new passenger is linked to the id of the contact chosen in contactSpinner,
				// read from the loaded list at the same position.
				ret = passengerApi.addPassenger(airdata.getToken(), airdata.getMemberId(),
					((Contact) contacts.get(contactSpinner.getSelectedItemPosition())).getId(), passType, firstNameEdit
						.getText().toString(), lastNameEdit.getText().toString(), genderStr, birthDateStr,
					airdata.getCountryAt(nationalitySpinner.getSelectedItemPosition()).getCode(), idCardEdit
						.getText().toString(), airdata.getCountryAt(idCardCountrySpinner.getSelectedItemPosition())
						.getCode(), "", passportEdit.getText().toString(), airdata.getCountryAt(
						passportCountrySpinner.getSelectedItemPosition()).getCode(), passportExpiryDateStr,
					airdata.getLanguage2());
			} else {
				// Editing sends the passed Contact's id instead of a chosen contact's.
				ret = passengerApi.editPassenger(airdata.getToken(), airdata.getMemberId(),
					contact.getId(), passType, firstNameEdit.getText().toString(), lastNameEdit.getText()
						.toString(), genderStr, birthDateStr, airdata.getCountryAt(
						nationalitySpinner.getSelectedItemPosition()).getCode(), idCardEdit.getText().toString(),
					airdata.getCountryAt(idCardCountrySpinner.getSelectedItemPosition()).getCode(), "",
					passportEdit.getText().toString(), airdata.getCountryAt(
						passportCountrySpinner.getSelectedItemPosition()).getCode(), passportExpiryDateStr,
					airdata.getLanguage2());
			}
		}

		return ret;
	}

	@Override
	public void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Converts dp to whole pixels for this screen, truncating; for example, 35 dp at density 2.0
	 * gives 70.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Maps title codes to text: 1 is Mrs, 2 is Ms, and 0 or any other value is Mr. Used for the
	 * bar title, contactSpinner labels and the customer API.
	 */
	private String titleForIndex(int index) {
		String titleStr = "Mr";
		switch (index) {
			case 1:
				titleStr = "Mrs";
				break;
			case 2:
				titleStr = "Ms";
				break;
			default:
				break;
		}
		return titleStr;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Type changes swap titleGenderSpinner between title_array and gender_array. selectedType
		// stops a repeated callback for the same position from resetting the user's choice.
		if (parent.getId() == typeSpinner.getId()) {
			if (selectedType != position) {
				selectedType = position;
				if (selectedType == 0) {
					// set description
					titleGenderDesc.setText(getString(R.string.title));

					// set adapter to title
					titleGenderSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner,
						getResources().getStringArray(R.array.title_array)));

					// restore the title of the edited contact
					if (contact != null) {
						// When editing, the stored code is reselected in the newly set list.
						titleGenderSpinner.setSelection(contact.getTitleCode());
					}
				} else {
					// set description
					titleGenderDesc.setText(getString(R.string.gender));

					// set adapter to gender from title
					titleGenderSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner,
						getResources().getStringArray(R.array.gender_array)));

					// restore the gender of the edited contact
					if (contact != null) {
						titleGenderSpinner.setSelection(contact.getGenderCode());
					}
				}
			}

		} else if (parent.getId() == countrySpinner.getId()) {
			// The field is rewritten only when it lacks the new country's prefix. With code 62,
			// "+62812" is kept; picking a country with code 65 replaces it with "+65" and drops
			// the digits typed.
			if (!mobileEdit.getText().toString().startsWith("+" + airdata.getCountryAt(position).getPhoneCode())) {
				mobileEdit.setText("+" + airdata.getCountryAt(position).getPhoneCode());
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// Opens a date picker that writes into the clicked field. It starts at the field's current
		// date, or at today when the field is empty; month is Calendar's zero-based value.
		DatePickerFragment datePicker = new DatePickerFragment();

		// findViewById with the view's own id returns that same field.
		EditText target = (EditText) findViewById(v.getId());
		datePicker.setTargetField(target);

		Calendar calendar = Calendar.getInstance();
		String dateStr = target.getText().toString();
		if (!dateStr.equals("")) {
			calendar.setTime(FormatUtils.parseDefaultDate(dateStr));
		}
		Bundle args = new Bundle();
		args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		args.putInt("month", calendar.get(Calendar.MONTH));
		args.putInt("year", calendar.get(Calendar.YEAR));

		datePicker.setArguments(args);
		datePicker.show(getFragmentManager(), "datePicker");
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Shows the progress dialog while contacts load; showContacts dismisses it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		return new ListDataLoader(this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object object) {
		showContacts(loader, (List) object);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Stores the list for performWork and fills contactSpinner, in the same order, with labels
	 * like "Mr. Full Name". A null or empty list shows a dialog that can't be cancelled, so its OK
	 * button, handled by FinishOnClickListener, is the only way out.
	 */
	public void showContacts(Loader loader, List contacts) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		this.contacts = contacts;
		if (contacts != null && contacts.size() > 0) {
			String[] items = new String[this.contacts.size()];
			for (int i = 0; i < this.contacts.size(); i++) {
				items[i] = titleForIndex((((Contact) this.contacts.get(i)).getTitleCode())) + ". "
					+ ((Contact) this.contacts.get(i)).getFullName();
			}
			contactSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, items));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.er_no_contact).setCancelable(false)
				.setPositiveButton(R.string.ok, new FinishOnClickListener(this));
			builder.create().show();
		}
	}
}
