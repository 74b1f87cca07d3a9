/*
 * Shows one passenger's or the contact's booking form, showing only the fields that a boolean flag
 * array switches on, filling them from saved contacts, checking them and reporting baggage choices
 * to the host. onAttach takes the host as PassengerFormListener and the application as Airdata.
 * onCreateView reads the "form", "type" and "position" arguments and hides the unused views. It
 * then either rebuilds from saved state through setData or resets the baggage choices and asks the
 * host for data with loadPassengerData. The host later calls validate and getFieldValue.
 * formFlags, type and position are shared by every method, so the flag indices must mean the same
 * thing everywhere.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Baggage;
import com.alsavo.airpaz.common.CityInfo;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.BaggageSelectionView;
import com.alsavo.airpaz.ui.DatePickerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PassengerFormFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener  {
	
	private View rootView;
	private FormEditText firstNameText;
	private FormEditText lastNameText;
	private FormEditText birthDateText;
	private FormEditText idCardText;
	private FormEditText passportText;
	private FormEditText passportExpiryText;
	private FormEditText mobileText;
	private FormEditText emailText;
	private Spinner titleGenderSpinner;
	private Spinner countrySpinner;
	private Spinner nationalitySpinner;
	private Spinner idCardCountrySpinner;
	private Spinner passportCountrySpinner;
	private Spinner passengerIdSpinner;
	private CheckBox registerBox;
	private CheckBox agreeBox;
	private LinearLayout baggageContainer;
	private LinearLayout passengerIdWrap;
	private PassengerFormListener listener;
	/**
	 * Raw lists of Contact: contacts feeds the contact form (type 0) and passengers feeds the
	 * passenger forms. Both are kept so they can be saved to the Bundle.
	 */
	private ArrayList contacts;
	private ArrayList passengers;
	/**
	 * Raw list of Baggage, one entry per flight segment, drawn into baggageContainer by setData.
	 */
	private ArrayList baggages;
	/**
	 * Index meanings, from getFieldValue and setData: 0 birth date, 1 ID card number, 2 ID card
	 * country, 3 nationality, 4 passport number, 5 passport country, 6 passport expiry, 7 baggage,
	 * 8 e-mail, 9 country, 10 mobile, 11 register box, 12 agree box, 13 gender instead of title,
	 * 14 title, 15 first name, 16 last name. onCreateView replaces this default with the "form"
	 * argument.
	 */
	private boolean[] formFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, true, true};
	/**
	 * True after a restore from saved state, so that the first pick on the passenger spinner does
	 * not refill the fields.
	 */
	private boolean fromSave = false;
	/**
	 * Type 0 is the contact form (all contacts, no age check). Types 1, 2 and 3 get the different
	 * birth-date ranges checked in validate.
	 */
	private int type;
	/**
	 * One-based, so position-1 is this passenger's row in selectedBaggage and the row reported to
	 * the host.
	 */
	private int position;
	/**
	 * The last handled passenger-spinner index, or -1 once the placeholder has been picked.
	 */
	private int lastSelectedContact = 0;
	private Airdata airdata;
	/**
	 * Six passenger rows by four flight segments, each holding the chosen baggage option index,
	 * with 0 meaning none chosen.
	 */
	private Integer[][] selectedBaggage = new Integer[6][4];
	
	/**
	 * Index 0 is always the "select from list" placeholder, so a spinner index maps to list entry
	 * index-1. A typeFilter of -1 keeps every entry; otherwise only entries of that type are kept.
	 * Types 0 and 1 get a "Title. " prefix.
	 */
	private List buildContactNames(List contactList, int typeFilter) {
		List names = new ArrayList();
		names.add(getString(R.string.select_from_list));
		for (int i = 0; i < contactList.size(); i++) {
			// Reduces to "no filter, or the types match". The filter order must match the counting
			// loop in onItemSelected, which maps a spinner index back to a list entry.
			if ((typeFilter != -1 && ((Contact)contactList.get(i)).getType() == typeFilter) || typeFilter == -1) {
				if (typeFilter == 1 || typeFilter == 0) {
					names.add(((Contact)contactList.get(i)).getTitle() + ". " + ((Contact)contactList.get(i)).getFullName());
				} else {
					names.add(((Contact)contactList.get(i)).getFullName());
				}
			}
		}
		return names;
	}
	
	/**
	 * applyDimension scales by the screen density and the cast drops the fraction; for example, 35
	 * dp at density 1.5 gives 52.5, which becomes 52 px.
	 */
	private int dpToPx(final int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	public PassengerFormFragment() {
		
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Returns -1 when every enabled check passes, or the string id of the last message-bearing
	 * error, or -2 when only field-level errors were set. The toast is shown only when alert is
	 * true and an error id exists. now is the reference time for age and passport expiry.
	 */
	public int validate(boolean alert, Date now) {
		Toast toast = Toast.makeText(rootView.getContext(), "", Toast.LENGTH_SHORT);
		boolean basicOK = false;
		int err = -1;
		basicOK = firstNameText.testValidity();
		// The call comes before && basicOK so that every field's testValidity runs and marks its
		// own error, even after an earlier field has failed.
		basicOK = lastNameText.testValidity() && basicOK;
		if (basicOK) {
			// Splits on single spaces, so a double space adds an empty word: "Ann  Lee" counts as
			// three words. The contact form (flag 8) allows up to two words, and other forms allow
			// one.
			String[] words = firstNameText.getText().toString().split(" ");
			if (!firstNameText.getText().toString().matches("^[a-zA-Z ]*$")) {
				if (isAdded()) firstNameText.setError(getString(R.string.er_name_characters));
				basicOK = false;
			} else if (words.length > 2 && formFlags[8]) {
				if (isAdded()) firstNameText.setError(getString(R.string.er_name_contacts));
				basicOK = false;
			} else if (words.length > 1 && !formFlags[8]) {
				if (isAdded()) firstNameText.setError(getString(R.string.er_name_space));
				basicOK = false;
			} else if (firstNameText.getText().toString().trim().length() < 2 ||
					firstNameText.getText().toString().trim().length() > 20) {
				if (isAdded()) firstNameText.setError(getString(R.string.er_name_length));
				basicOK = false;
			}
			// Unlike the first name, spaces are not allowed here. The length rule below exempts an
			// empty last name.
			if (!lastNameText.getText().toString().matches("^[a-zA-Z]*$")) {
				if (isAdded()) lastNameText.setError(getString(R.string.er_name_characters));
				basicOK = false;
			} else if ((lastNameText.getText().toString().trim().length() < 2 ||
					lastNameText.getText().toString().trim().length() > 20) &&
					lastNameText.getText().toString().trim().length() != 0) {
				if (isAdded()) lastNameText.setError(getString(R.string.er_name_length));
				basicOK = false;
			}
		}
		if (formFlags[0]) {
			if (birthDateText.testValidity()) {
				String date = birthDateText.getText().toString();
				// age in days at the given date
				long ageInDays = (now.getTime() - FormatUtils.parseDefaultDate(date).getTime())/(24*60*60*1000);
				if (type == 1 && ageInDays < 4384) {
					basicOK = false;
					err = R.string.er_format_dob_adult;
					if (isAdded()) birthDateText.setError(getString(R.string.er_format_dob_adult));
				} else if (type == 2 && (ageInDays < 730 || ageInDays > 4384)) {
					basicOK = false;
					err = R.string.er_format_dob_child;
					if (isAdded()) birthDateText.setError(getString(R.string.er_format_dob_child));
				} else if (type == 3 && (ageInDays < 60 || ageInDays > 730)) {
					basicOK = false;
					err = R.string.er_format_dob_infant;
					if (isAdded()) birthDateText.setError(getString(R.string.er_format_dob_infant));
				}
			} else {
				// An invalid date text skips the age check and only marks the form failed.
				basicOK = false;
			}
		}
		if (formFlags[8]) basicOK = emailText.testValidity() && basicOK;
		if (formFlags[10]) {
			basicOK = mobileText.testValidity() && basicOK;
			// The country comes from the country spinner's position. The number is checked against
			// that country's phone code only if every check so far has passed.
			CityInfo country = airdata.getCountryAt(countrySpinner.getSelectedItemPosition());
			String phone = mobileText.getText().toString();			
			if (basicOK && !FormatUtils.isValidPhoneNumber(country.getPhoneCode(), phone)) {
				basicOK = false;
				err = R.string.er_format_mobile;
				if (isAdded()) mobileText.setError(getString(R.string.er_format_mobile));
			}
		}
		if (formFlags[1]) basicOK = idCardText.testValidity() && basicOK;
		if (formFlags[4]) basicOK = passportText.testValidity() && basicOK;
		if (formFlags[6]) {
			basicOK = passportExpiryText.testValidity() && basicOK;
			String date = passportExpiryText.getText().toString();
			// compareTo returns 1 only when now is strictly later than the parsed expiry. An
			// expiry equal to now passes.
			if (basicOK && now.compareTo(FormatUtils.parseDefaultDate(date)) >= 1) {
				basicOK = false;
				err = R.string.er_passport_expired;
				if (isAdded()) passportExpiryText.setError(getString(R.string.er_passport_expired));
			}
		}
		// The agree box is checked last and only when everything else passed, so its message never
		// hides a field error.
		if (basicOK && formFlags[12] && !agreeBox.isChecked()) {
			basicOK = false;
			err = R.string.er_must_agree;
		}
		// When alert is false, a message id is still returned, just without a toast.
		if (alert && err != -1) {
			toast.setText(getString(err));
			toast.show();
		} else if (err == -1 && !basicOK) {
			err = -2;
		}
		return err;
	}
	
	/**
	 * Returns "" whenever the field's flag is off. Keys 7 and 12 have no case, so they also return
	 * "". Country keys index getCountryCodes by spinner position, which relies on the code list
	 * having the same order as the name list given to the spinners.
	 */
	public String getFieldValue(int key) {
		String value = "";
		if (!formFlags[key]) return value;
		switch (key) {
		case 0: // Date of Birth
			value = birthDateText.getText().toString();
			// Dates are read in the default input format and re-emitted in style 1. An empty field
			// stays "".
			if (!value.equals("")) {
				value = FormatUtils.formatDateWithStyle(FormatUtils.parseDefaultDate(value), 1);
			}
			break;
		case 1: // ID Card Number
			value = idCardText.getText().toString();
			break;
		case 2: // ID Card Country
			value = airdata.getCountryCodes().get(idCardCountrySpinner.getSelectedItemPosition());
			break;
		case 3: // Nationality
			value = airdata.getCountryCodes().get(nationalitySpinner.getSelectedItemPosition());
			break;
		case 4: // Passport Number
			value = passportText.getText().toString();
			break;
		case 5: // Passport Country
			value = airdata.getCountryCodes().get(passportCountrySpinner.getSelectedItemPosition());
			break;
		case 6: // Passport Expiry Date
			value = passportExpiryText.getText().toString();
			if (!value.equals("")) {
				value = FormatUtils.formatDateWithStyle(FormatUtils.parseDefaultDate(value), 1);
			}
			break;
		case 8: // E-Mail Address
			value = emailText.getText().toString();
			break;
		case 9: // Country
			value = airdata.getCountryCodes().get(countrySpinner.getSelectedItemPosition());
			break;
		case 10: // Mobile Phone
			value = mobileText.getText().toString();
			break;
		case 11: // Register New Contact
			value = (registerBox.isChecked()) ? "true" : "false";
			break;
		case 13: // Gender
			// Spinner positions outside the listed cases leave the value "".
			switch (titleGenderSpinner.getSelectedItemPosition()) {
			case 0: value = "Male"; break;
			case 1: value = "Female"; break;
			}
			break;
		case 14: // Title
			switch (titleGenderSpinner.getSelectedItemPosition()) {
			case 0: value = "Mr"; break;
			case 1: value = "Mrs"; break;
			case 2: value = "Ms"; break;
			}
			break;
		case 15: // First name
			value = firstNameText.getText().toString();
			break;
		case 16: // Last name
			value = lastNameText.getText().toString();
			break;
		}
		return value;
	}
	
	/**
	 * Must run after onCreateView, since it uses rootView and the spinners. When logged in, a
	 * passenger form lists only saved passengers of its own type, and the contact form lists all
	 * contacts.
	 */
	public void setData(ArrayList contactList, ArrayList passengerList, ArrayList bg, Integer[][] arr) {
		if (!formFlags[8]) {
			if (airdata.isLoggedIn())
				passengerIdSpinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.default_spinner,
					buildContactNames(passengerList, type)));
		} else {
			if (airdata.isLoggedIn())
				passengerIdSpinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.default_spinner,
					buildContactNames(contactList, -1)));
		}
		contacts = contactList;
		passengers = passengerList;
		baggages = bg;
		// arr is kept by reference, not copied. A null arr keeps the current array.
		if (arr != null) {
			selectedBaggage = arr;
		}

		if (!formFlags[7]) {
			((RelativeLayout) rootView.findViewById(R.id.baggageLine)).setVisibility(View.GONE);
			baggageContainer.setVisibility(View.GONE);
		} else {
			// Needs position of at least 1 and at most 6.
			Integer[] currentSelected = selectedBaggage[position-1];
			int id = -1;
			for (int i = 0; i < bg.size(); i++) {
				Baggage baggage = (Baggage) bg.get(i);
				// The note holds "route#flight". The route's first six characters are two
				// three-character codes; for example, "ABCDEF#XY1" shows "ABC - DEF" and flight
				// "XY1".
				String[] seg = baggage.getNote().split("#");
				BaggageSelectionView bsv = new BaggageSelectionView(getActivity());
				bsv.setRoute(seg[0].substring(0, 3) + " - " + seg[0].substring(3, 6));
				bsv.setFlightCode(seg[1]);
				// Standard baggage only shows the free allowance and gets no spinner, so it never
				// reaches onItemSelected.
				if (baggage.isStandard()) {
					bsv.setFreeBaggage(baggage.getFreeBaggage());
				} else {
					for (int j = 0, k = baggage.getDetails().size(); j < k; j++) {
						bsv.addBaggageOption(baggage.getDetails().get(j), airdata.getCurrency());
					}
					int sel = currentSelected[baggage.getSegmentIndex()];
					// Segment indices 0 to 3 map to the four spinner ids that onItemSelected
					// switches on. Any other index reuses the id from an earlier entry, or -1 if
					// there was none.
					if (baggage.getSegmentIndex() == 0) id = R.id.baggageSel1;
					else if (baggage.getSegmentIndex() == 1) id = R.id.baggageSel2;
					else if (baggage.getSegmentIndex() == 2) id = R.id.baggageSel3;
					else if (baggage.getSegmentIndex() == 3) id = R.id.baggageSel4;
					bsv.bindSpinner(baggage.getNote(), this, id);
					// Restores a previous choice. 0 leaves the spinner at its default option.
					if (sel != 0) bsv.setSelectedBaggage(sel);
				}
				// Adds a 1 dp grey divider before every entry except the first.
				if (i != 0) {
					RelativeLayout rl = new RelativeLayout(getActivity());
					rl.setLayoutParams(new RelativeLayout.LayoutParams(
			                LayoutParams.MATCH_PARENT, dpToPx(1)));
					rl.setBackgroundColor(getResources().getColor(R.color.greyline));
					baggageContainer.addView(rl);
				}
				baggageContainer.addView(bsv);
			}
		}
	}
	
	/**
	 * Swaps only the backing array, with null ignored. Spinners already drawn keep their shown
	 * choice.
	 */
	public void setSelectedBaggage(Integer[][] arr) {
		if (arr != null) {
			selectedBaggage = arr;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts throw if the host activity or its application has the wrong type. The
			// catch rethrows with the activity's name.
			listener = (PassengerFormListener) activity;
			airdata = (Airdata) activity.getApplicationContext();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement PassdataFragmentListener");
		}
	}

	/**
	 * Registered only on the birth-date and passport-expiry fields (see onResume). The picker
	 * opens on the field's current date, or today if the field is empty. Calendar.MONTH is
	 * zero-based, so January is passed as 0.
	 */
	@Override
	public void onClick(View view) {
		DatePickerFragment picker = new DatePickerFragment();
		EditText target = (EditText) rootView.findViewById(view.getId());
		picker.setTargetField(target);
		final Calendar calendar = Calendar.getInstance();
		String dateVal = target.getText().toString();
		if (!dateVal.equals("")) {
			calendar.setTime(FormatUtils.parseDefaultDate(dateVal));
		}
		Bundle args = new Bundle();
		args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
		args.putInt("month", calendar.get(Calendar.MONTH));
		args.putInt("year", calendar.get(Calendar.YEAR));
		picker.setArguments(args);
		picker.show(getActivity().getFragmentManager(), "datePicker");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentview_pass, container, false);
		if (savedInstanceState != null) {
			// The saved flag is true after any restore, because onSaveInstanceState always writes
			// true.
			fromSave = savedInstanceState.getBoolean("fromSave", false);
		}
		
		passengerIdWrap = (LinearLayout) rootView.findViewById(R.id.passIdWrap);
		passengerIdSpinner = (Spinner) rootView.findViewById(R.id.passIdList);
		
		if (!airdata.isLoggedIn()) passengerIdWrap.setVisibility(View.GONE);
		
		firstNameText = (FormEditText) rootView.findViewById(R.id.firstnameText);
		lastNameText = (FormEditText) rootView.findViewById(R.id.lastnameText);
		birthDateText = (FormEditText) rootView.findViewById(R.id.birthDateText);
		idCardText = (FormEditText) rootView.findViewById(R.id.idcardText);
		passportText = (FormEditText) rootView.findViewById(R.id.passportText);
		passportExpiryText = (FormEditText) rootView.findViewById(R.id.passportExpiryText);
		mobileText = (FormEditText) rootView.findViewById(R.id.mobileText);
		emailText = (FormEditText) rootView.findViewById(R.id.emailText);
		titleGenderSpinner = (Spinner) rootView.findViewById(R.id.titleGenderText);
		countrySpinner = (Spinner) rootView.findViewById(R.id.countryText);
		// All four country spinners use the same name list, so a position also indexes
		// getCountryCodes in getFieldValue and setSelection.
		countrySpinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.default_spinner,
				airdata.getCountryNames()));
		nationalitySpinner = (Spinner) rootView.findViewById(R.id.nationalityText);
		nationalitySpinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.default_spinner,
				airdata.getCountryNames()));
		idCardCountrySpinner = (Spinner) rootView.findViewById(R.id.idcardCountryText);
		idCardCountrySpinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.default_spinner,
				airdata.getCountryNames()));
		passportCountrySpinner = (Spinner) rootView.findViewById(R.id.passportCountryText);
		passportCountrySpinner.setAdapter(new ArrayAdapter(rootView.getContext(), R.layout.default_spinner,
				airdata.getCountryNames()));
		baggageContainer = (LinearLayout) rootView.findViewById(R.id.baggageContentWrap);
		registerBox = (CheckBox) rootView.findViewById(R.id.registerBox);
		agreeBox = (CheckBox) rootView.findViewById(R.id.agreeBox);
		
		Bundle args = getArguments();
		// The fragment must be created with arguments holding "form", "type" and "position".
		// Without them, args is null here.
		formFlags = args.getBooleanArray("form");
		type = args.getInt("type");
		position = args.getInt("position");
		
		if (formFlags[13]) {
			titleGenderSpinner.setAdapter(new ArrayAdapter(rootView.getContext(),
				R.layout.default_spinner, getResources().getStringArray(R.array.gender_array)));
			((TextView) rootView.findViewById(R.id.titleGenderDesc)).setText(R.string.gender);
		}
		else titleGenderSpinner.setAdapter(new ArrayAdapter(rootView.getContext(),
				R.layout.default_spinner, getResources().getStringArray(R.array.title_array)));
		
		// With the birth date hidden, the title/gender spinner is given a full-weight layout (35
		// dp high, weight 1) so it fills the row alone.
		if (!formFlags[0]) {
			birthDateText.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.birthDateDesc)).setVisibility(View.GONE);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(35), 1f);
			titleGenderSpinner.setLayoutParams(params);
		}
		if (!formFlags[1]) {
			idCardText.setVisibility(View.GONE);
			((RelativeLayout) rootView.findViewById(R.id.idcardLine)).setVisibility(View.GONE);
		}
		if (!formFlags[3]) {
			nationalitySpinner.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.nationalityDesc)).setVisibility(View.GONE);
		}
		if (!formFlags[2]) {
			idCardCountrySpinner.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.idcardCountryDesc)).setVisibility(View.GONE);
		} else
			idCardCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));
		
		// The shared row is hidden only when both of its fields are off. Otherwise nationality is
		// preselected even if only the ID card country is shown.
		if (!formFlags[3] && !formFlags[2])
			((RelativeLayout) rootView.findViewById(R.id.nationalityIdcardcountryLine)).setVisibility(View.GONE);
		else
			nationalitySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));
		
		if (!formFlags[4]) {
			passportText.setVisibility(View.GONE);
			((RelativeLayout) rootView.findViewById(R.id.passportLine)).setVisibility(View.GONE);
		}
		if (!formFlags[5]) {
			passportCountrySpinner.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.passportCountryDesc)).setVisibility(View.GONE);
		} else
			passportCountrySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));
		
		if (!formFlags[6]) {
			passportExpiryText.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.passportExpiryDesc)).setVisibility(View.GONE);
			// The second passport row holds both the country and the expiry, so it hides only when
			// both are off.
			if (!formFlags[5]) {
				((RelativeLayout) rootView.findViewById(R.id.passport2Line)).setVisibility(View.GONE);
			}
		}
		
		if (!formFlags[8]) {
			emailText.setVisibility(View.GONE);
			((RelativeLayout) rootView.findViewById(R.id.emailLine)).setVisibility(View.GONE);
		}
		if (!formFlags[9]) {
			countrySpinner.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.countryDesc)).setVisibility(View.GONE);
		}
		else
			countrySpinner.setSelection(airdata.getCountryCodes().indexOf(airdata.getCountry().getCode()));
		if (!formFlags[10]) {
			mobileText.setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.mobileDesc)).setVisibility(View.GONE);
		}
		else {
			// Starts the mobile field with "+" and the current country's phone code, which the
			// country spinner handler in onItemSelected later keeps in step.
			mobileText.setText("+" + airdata.getCountry().getPhoneCode());
		}
		if (!formFlags[9] && !formFlags[10])
			((RelativeLayout) rootView.findViewById(R.id.countryMobileLine)).setVisibility(View.GONE);
		
		// Registering a new contact makes sense only when logged out, so the box is hidden for
		// logged-in users even if flag 11 is on.
		if (!formFlags[11] || airdata.isLoggedIn()) registerBox.setVisibility(View.GONE);
		if (!formFlags[12]) agreeBox.setVisibility(View.GONE);
		
		if (savedInstanceState != null) {
			contacts = savedInstanceState.getParcelableArrayList("contacts");
			passengers = savedInstanceState.getParcelableArrayList("passengers");
			baggages = savedInstanceState.getParcelableArrayList("bg");
			for (int i = 0; i < 6; i++) {
				// A saved Integer[] may come back from the Bundle as Object[], so it is copied
				// into a real Integer[]. A missing row becomes four zeros.
				Object[] paramsArray = (Object[]) savedInstanceState.getSerializable("selected"+i);
				if (paramsArray != null) selectedBaggage[i] = Arrays.copyOf(paramsArray, paramsArray.length, Integer[].class);
				else {
					selectedBaggage[i] = new Integer[4];
					for (int j = 0; j < 4; j++) {
						selectedBaggage[i][j] = 0;
					}
				}
			}
			// Rebuilds the spinner and baggage views from the restored lists without asking the
			// host again.
			setData(contacts, passengers, baggages, selectedBaggage);
		} else {
			// A new array: the one setData was given is the host's, whose choices must stay.
			selectedBaggage = new Integer[6][4];
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 4; j++) {
					selectedBaggage[i][j] = 0;
				}
			}
			// A fresh start has no data yet, so the host is asked to supply it for this position.
			listener.loadPassengerData(position);
		}

		return rootView;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int index, long id) {
		int segment = 0;
		if (parent.getId() == passengerIdSpinner.getId()) {
			// Ignores the placeholder and a repeat of the last handled index.
			if (index != 0 && lastSelectedContact != index) { 
				// After a restore, the first real selection is treated as the spinner's own
				// restored position, so it only records the index and does not overwrite the
				// fields.
				if (lastSelectedContact == 0 && fromSave) {
					fromSave = false;
					lastSelectedContact = index;
				} else {
					if (type != 0) {
						Contact c = null;
						int cnt = 0;
						// Counts only passengers of this form's type, matching the filtered list
						// in buildContactNames. For example, with types [1, 2, 1] on a type 1
						// form, index 2 picks the entry at list index 2.
						for (int i = 0; i < passengers.size(); i++) {
							if (((Contact)passengers.get(i)).getType() != type) continue;
							if (cnt == index - 1) {
								c = (Contact)passengers.get(i);
								break;
							} else {
								cnt++;
							}
						}
						if (c != null) {
							firstNameText.setText(c.getFirstName());
							lastNameText.setText(c.getLastName());
							// Adults use the title list, and the other types use the gender list
							// in the same spinner.
							if (type == 1) {
								titleGenderSpinner.setSelection(c.getTitleCode());
							} else {
								titleGenderSpinner.setSelection(c.getGenderCode());
							}
							if (formFlags[1]) idCardText.setText(c.getIdCardNumber());
							if (formFlags[4]) passportText.setText(c.getPassportNumber());
							// A stored "0000-00-00" means no date, so the field is left as it is.
							if (formFlags[0] &&
								!c.getDob().equals("0000-00-00")) birthDateText.setText(
										FormatUtils.formatDateString(c.getDob(), 0));
							if (formFlags[6] &&
								!c.getPassportExpiry().equals("0000-00-00")) passportExpiryText.setText(
										FormatUtils.formatDateString(c.getPassportExpiry(), 0));
							if (formFlags[3]) {
								nationalitySpinner.setSelection(
										airdata.getCountryCodes().indexOf(c.getNationality()));
							}
							if (formFlags[2]) {
								idCardCountrySpinner.setSelection(
										airdata.getCountryCodes().indexOf(c.getIdCardIssuingCountry()));
							}
							if (formFlags[5]) {
								passportCountrySpinner.setSelection(
										airdata.getCountryCodes().indexOf(c.getPassportIssuingCountry()));
							}
						}
					} else {
						// The contact list shown is unfiltered, so spinner index-1 is the list
						// index directly.
						Contact c = (Contact)contacts.get(index-1);
						firstNameText.setText(c.getFirstName());
						lastNameText.setText(c.getLastName());
						emailText.setText(c.getEmail());
						mobileText.setText(c.getMobile());
						titleGenderSpinner.setSelection(c.getTitleCode());
						countrySpinner.setSelection(
								airdata.getCountryCodes().indexOf(c.getCountry()));
					}
				}
			} else {
				// The else branch is reached either for the placeholder or for the same index
				// again. Setting it to the same index changes nothing.
				if (index == 0)
					lastSelectedContact = -1;
				else 
					lastSelectedContact = index;
			}
		} else if (parent.getId() == countrySpinner.getId()) {
			// A mismatched prefix replaces the whole text with the new country's prefix.
			if (!mobileText.getText().toString().startsWith("+" + airdata.getCountryAt(index).getPhoneCode()))
				mobileText.setText("+" + airdata.getCountryAt(index).getPhoneCode());
		} else {
			// Any spinner other than the four baggage ids is ignored.
			switch (parent.getId()) {
			case R.id.baggageSel1:
				segment = 0;
				break;
			case R.id.baggageSel2:
				segment = 1;
				break;
			case R.id.baggageSel3:
				segment = 2;
				break;
			case R.id.baggageSel4:
				segment = 3;
				break;
			default:
				return;
			}
			// Row is zero-based (position-1); index is the chosen option.
			listener.onBaggageSelected(position-1, segment, index);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// The conditions mirror onResume, so each listener added there is removed here.
		if (airdata.isLoggedIn()) passengerIdSpinner.setOnItemSelectedListener(null);
		if (formFlags[9]) countrySpinner.setOnItemSelectedListener(null);
        if (formFlags[0]) birthDateText.setOnClickListener(null);
        if (formFlags[6]) passportExpiryText.setOnClickListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached only for widgets that are in use. The birth-date and expiry
		// fields open the date picker through onClick.
		if (airdata.isLoggedIn()) passengerIdSpinner.setOnItemSelectedListener(this);
		if (formFlags[9]) countrySpinner.setOnItemSelectedListener(this);
        if (formFlags[0]) birthDateText.setOnClickListener(this);
        if (formFlags[6]) passportExpiryText.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always stored as true, so the next onCreateView treats the form as restored.
		outState.putBoolean("fromSave", true);
		// putParcelableArrayList requires the lists' elements to be Parcelable.
		outState.putParcelableArrayList("contacts", contacts);
		outState.putParcelableArrayList("passengers", passengers);
		outState.putParcelableArrayList("bg", baggages);
		// Each passenger row is saved under its own key, "selected0" to "selected5", matching the
		// restore loop in onCreateView.
		for (int i = 0; i < 6; i++) {
			outState.putSerializable("selected"+i, selectedBaggage[i]);
		}
		super.onSaveInstanceState(outState);
	}

}
