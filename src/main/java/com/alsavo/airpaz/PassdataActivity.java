/*
 * Collects contact and passenger details on a set of swipeable form pages and submits them as a
 * booking. Page 0 is the contact form. Pages 1 to N are the adults, then the children, then the
 * infants. Page N+1 is the flight summary. onCreate reads the booking, flights and passenger
 * counts, builds the field flags and type code for each page, and hands them to the pager adapter.
 * Baggage choices live in selectedOptions, are pushed to the forms and the summary on each change,
 * and are saved across recreation. validatePassengerdata checks every page, flattens the values
 * into contactInfo and passengerInfo, and starts loader 401; onBookingResult turns its result into
 * the itinerary screen or an error toast.
 */
package com.alsavo.airpaz;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Booking;
import com.alsavo.airpaz.common.CityInfo;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.FareRule;
import com.alsavo.airpaz.fragment.PassengerFormFragment;
import com.alsavo.airpaz.fragment.PassengerFormListener;
import com.alsavo.airpaz.fragment.SelectedFlightFragment;
import com.alsavo.airpaz.fragment.SelectedFragmentListener;
import com.alsavo.airpaz.loader.BookingPayloadLoader;
import com.alsavo.airpaz.ui.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PassdataActivity extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener,
        PassengerFormListener, SelectedFragmentListener {
	
	/**
	 * Set to this in onCreate, so loader 401 is served by this activity's own onCreateLoader and
	 * onLoadFinished.
	 */
	private LoaderManager.LoaderCallbacks loaderCallbacks;
	private PassdataPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	private Airdata airdata;
	private int adultCount = 1;
	private int childCount = 0;
	private int infantCount = 0;
	private int currentPage = 0;
	private int tripType = 1;
	/**
	 * Read from the intent in onCreate with a default of -1, and only passed on to the booking
	 * loader.
	 */
	private int totalOrders = -1;
	/**
	 * Index of the page that last failed validatePassengerdata, or -1. loadPassengerData
	 * revalidates that page once when its form is filled, then resets this to -1.
	 */
	private int errorPage = -1;
	/**
	 * Email from the contact page in the last validation pass; it goes to the itinerary screen
	 * only when no member is logged in.
	 */
	private String contactEmail = "";
	/**
	 * Domestic and international zone preferences, in that order; markRuleFields passes both to
	 * every fare rule lookup.
	 */
	private boolean[] zoneFlags = {false, false};
	private Flight[] flights;
	private Booking booking;
	private Date flightDate;
	/**
	 * Baggage option per [segment][passenger], with 6 segment rows of 4 slots. Cells start as
	 * null, so onCreate fills every cell with 0 or a saved value before anything reads them.
	 */
	private Integer[][] selectedOptions = new Integer[6][4];
	/**
	 * Contact page values under keys starting with cnt; cleared at the start of each validation
	 * pass.
	 */
	private Map contactInfo = new HashMap();
	/**
	 * Maps each key to a list of values appended in page order, one per passenger of that key's
	 * type. So the n-th entries of aFirstname and aLastname belong to the same adult. Cleared when
	 * the contact page is read.
	 */
	private Map passengerInfo = new HashMap();

	/**
	 * Appends value to the list under key and creates the list on first use. For example, two
	 * adults yield aFirstname -> [first adult's name, second adult's name].
	 */
	private void addPassengerValue(String key, String value) {
		List passengerValues;
		if (this.passengerInfo.containsKey(key)) {
			passengerValues = (List) this.passengerInfo.get(key);
		} else {
			passengerValues = new ArrayList();
		}
		passengerValues.add(value);
		this.passengerInfo.put(key, passengerValues);
	}

	/**
	 * Sets flag i for each of the seven rule fields that the rule reports as available for this
	 * zone pair and passenger type. Flags are only ever turned on, so after one call per segment
	 * airline a field is enabled if any segment's rule needs it. The array passed in is changed
	 * and also returned.
	 */
	private boolean[] markRuleFields(int passengerType, FareRule rule,
										boolean[] fieldFlags) {
		for (int i=0; i<7; i++) {
			if (rule.isAvailable(this.zoneFlags[0], this.zoneFlags[1],
					passengerType, i)) {
				fieldFlags[i] = true;
			}
		}
		return fieldFlags;
	}
	
	/**
	 * Builds the field flags of a passenger page for the given passenger type.
	 * The first seven flags are set from the fare rules of every selected
	 * flight segment.
	 * @param passengerType 0 for adult, 1 for child, 2 for infant
	 * @return the flags of the page
	 */
	private boolean[] buildFieldFlags(int passengerType) {
		// Flags 14 to 16 start on for every type, and flag 7 starts on here. validatePassengerdata
		// reads the title from field 14, the names from 15 and 16, and the gender from 13; only
		// children and infants get flag 13.
		boolean[] result = {	false, false, false, false, false, false, false,
							true,  false, false, false, false, false,
							false, true,  true,  true };
		// Type 2 (infant) turns flag 7 off and flag 13 on; type 1 (child) only adds flag 13.
		if (passengerType == 2) {
			result[7]  = false;
			result[13] = true;
		} else if (passengerType == 1) {
			result[13] = true;
		}
		
		// Each segment's airline is the key into the fare rule cache. flights must hold at least two
		// entries, since flights[1] is read; a null second entry skips it. Trip type 3 also merges
		// the segment's second airline.
		String airline = this.flights[0].getAirline(0);
		FareRule rule = this.airdata.getCacheFor(airline);
		result = this.markRuleFields(passengerType, rule, result);
		if (this.flights[0].getTripType() == 3) {
			airline = this.flights[0].getAirline(1);
			rule = this.airdata.getCacheFor(airline);
			result = this.markRuleFields(passengerType, rule, result);
		}
		if (this.flights[1] != null) {
			airline = this.flights[1].getAirline(0);
			rule = this.airdata.getCacheFor(airline);
			result = this.markRuleFields(passengerType, rule, result);
			if (this.flights[1].getTripType() == 3) {
				airline = this.flights[1].getAirline(1);
				rule = this.airdata.getCacheFor(airline);
				result = this.markRuleFields(passengerType, rule, result);
			}
		}
		return result;
	}
	
	// Field flags of every page: the contact page first, then adults, children and infants.
	private boolean[][] buildPageFlags() {
		// One row per passenger plus the contact page; for example, 2 adults, 1 child and no
		// infant give 4 rows.
		int index = 0;
		boolean[][] result = new boolean[this.adultCount + this.childCount
		                  + this.infantCount + 1][];
		
		// The contact page enables none of the seven rule fields but turns on 8 to 12, which
		// include the email (8), country (9) and phone (10) fields read for the contact.
		result[index++] = new boolean[] {
				false, false, false, false, false, false, false,
				false, true,  true,  true,  true,  true,  false,
				true,  true,  true };

		// Each type's array is built once and shared by every page of that type, so changing one
		// page's row would change all rows of that type.
		boolean[] adultFlags = buildFieldFlags(0);
		for (int i=0; i<this.adultCount; i++) {
			result[index++] = adultFlags;
		}
		boolean[] childFlags = buildFieldFlags(1);
		for (int i=0; i<this.childCount; i++) {
			result[index++] = childFlags;
		}
		boolean[] infantFlags = buildFieldFlags(2);
		for (int i=0; i<this.infantCount; i++) {
			result[index++] = infantFlags;
		}
		return result;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/**
	 * Update current page number. 
	 */
	@Override
	public void onPageSelected(int position) {
		// Kept in step with the pager so nextTab validates the form the user is looking at.
		this.currentPage = position;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * Stores the selected baggage option and refreshes every passenger form
	 * and the summary page.
	 */
	@Override
	public void onBaggageSelected(int segment, int passenger, int option) {
		// The whole table, not just this cell, is handed to each form, so every form sees all
		// current choices.
		this.selectedOptions[segment][passenger] = option;
		// Pages 1 to N are the passenger forms. Forms that are not yet created or not attached are
		// skipped; they get the table later through setData in loadPassengerData.
		for (int i=1; i<=this.adultCount + this.childCount + this.infantCount; i++) {
			PassengerFormFragment fragment = (PassengerFormFragment) pagerAdapter.getFragment(i);
			if (fragment != null) {
				if (fragment.isAdded()) {
					fragment.setSelectedBaggage(this.selectedOptions);
				}
			}
		}
		// The summary page sits one past the last form; for example, 2 adults and 1 child put it
		// at index 4.
		SelectedFlightFragment summaryFragment = (SelectedFlightFragment) pagerAdapter.getFragment(this.adultCount + this.childCount + this.infantCount + 1);
		if (summaryFragment != null) {
			if (summaryFragment.isAdded()) {
				// Only the changed passenger's baggage is redrawn; then the total is recomputed
				// from all flights and baggages.
				summaryFragment.showBaggage(passenger, booking.getBaggages(), this.selectedOptions);
				summaryFragment.updateTotal(this.flights, booking.getBaggages());
			}
		}
	}

	// Shows the selected flights on the summary page.
	@Override
	public void onSelectionReady() {
		// Also called at the end of onCreate, when the summary fragment may not exist yet; a null
		// fragment is skipped.
		SelectedFlightFragment summaryFragment = (SelectedFlightFragment) pagerAdapter.getFragment(this.adultCount + this.childCount + this.infantCount + 1);
		if (summaryFragment != null) {
			summaryFragment.showSelection(this.flights, false, this.booking.getBaggages(), this.selectedOptions);
		}
	}

	/**
	 * Advances only when the current form validates to -1; any other result keeps the user on the
	 * page.
	 */
	public void nextTab(View view) {
		PassengerFormFragment fragment = (PassengerFormFragment) pagerAdapter.getFragment(this.currentPage);
		int validateResult = fragment.validate(true, this.flightDate);
		if (validateResult == -1) {
			viewPager.setCurrentItem(this.currentPage+1);
			this.currentPage = viewPager.getCurrentItem();
		}
	}

	public String getResString(int stringId) {
		Resources res = getResources();
		return res.getString(stringId);
	}

	/**
	 * Fills the form at the given position and validates it again when it is
	 * the page that failed the last validation.
	 * @param position
	 */
	@Override
	public void loadPassengerData(int position) {
		PassengerFormFragment fragment = (PassengerFormFragment) this.pagerAdapter.getFragment(position);
		if (fragment != null) {
			fragment.setData(this.booking.getContacts(), this.booking.getPassengers(),
					this.booking.getBaggages(), this.selectedOptions);
			if (this.errorPage == position) {
				this.errorPage = -1;
				fragment.validate(true, this.flightDate);
			}
		}
	}
	
	/**
	 * Runs only with a network connection. Walks pages 0 to N in order and stops at the first page
	 * that fails validation or repeats a name. A page whose fragment is missing marks the pass as
	 * failed, but the walk goes on. The booking loader starts only when every page passed.
	 */
	public void validatePassengerdata(View view) {
		if (this.airdata.isNetworkConnected()) {
			contactInfo.clear();
			int index = 0;

			List firstnames = new ArrayList();
			List infantFirstnames = new ArrayList();
			List childFirstnames = new ArrayList();
			boolean dataOk = true;

			while (index < this.adultCount + this.childCount + this.infantCount
					+ 1) {
				PassengerFormFragment fragment = (PassengerFormFragment) pagerAdapter.getFragment(index);
				
				if (fragment == null) {
					dataOk = false;
					Log.e("passdata", "kena");
					com.crashlytics.android.Crashlytics.log("Kena PassdataFragmentView");
					index++;
					continue;
				}
				
				// -1 means the form is valid, and -2 fails without a message. Any other value is a
				// string resource id, shown in a toast.
				int validateResult = fragment.validate(false, this.flightDate);				
				if (validateResult != -1 || validateResult == -2) {
					dataOk = false;
					// Remembered so loadPassengerData revalidates this page when its form is
					// filled again.
					this.errorPage = index;
					viewPager.setCurrentItem(index);
					this.currentPage = index;
					if (validateResult != -2) {
						Toast.makeText(this, getResString(validateResult),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				String firstname = fragment.getFieldValue(15);
				String lastname = fragment.getFieldValue(16);
				// An empty last name takes the first name, so first name A with no last name is
				// sent as A A.
				if (lastname.equals("")) {
					lastname = firstname;
				}
				
				// Page 0 is the contact page, so the contact is always read before any passenger.
				if (index == 0) {
					// booking contact
					contactInfo.put("cntTitle",
							fragment.getFieldValue(14));
					contactInfo.put("cntFirstname", firstname.trim());
					contactInfo.put("cntLastname", lastname.trim());
					contactInfo.put("cntCountry",
							fragment.getFieldValue(9));
					contactInfo.put("cntMobilePhone",
							fragment.getFieldValue(10));
					contactInfo.put("cntEmail",
							fragment.getFieldValue(8));

					// The position of the selected country code in the code list picks the country
					// whose phone code, prefixed with +, is sent as the mobile country.
					int countryIndex = this.airdata.getCountryCodes().indexOf(
							fragment.getFieldValue(9));
					CityInfo country = this.airdata.getCountryAt(countryIndex);
					contactInfo.put("cntMobileCountry", "+" + country.getPhoneCode());
					// Clearing here means each pass rebuilds passengerInfo from scratch once the
					// contact page has passed validation.
					passengerInfo.clear();
					this.contactEmail = fragment
							.getFieldValue(8);
				} else {
					// Type codes follow the passengerTypes array built in onCreate: 1 is an adult,
					// 2 a child, and anything else an infant.
					if (fragment.getType() == 1) {
						// Names are compared as first and last joined together, and only among
						// passengers of the same type. So first Ann with last Lee collides with
						// first An with last nLee, while an adult and a child may share a name.
						if (firstnames.contains(firstname + lastname)) {
							dataOk = false;
							viewPager.setCurrentItem(index);
							this.currentPage = index;
							Toast.makeText(this,
									getResString(R.string.er_duplicate_name),
									Toast.LENGTH_SHORT).show();
							break;
						}
						// Only adults send a title; children and infants send a gender from field
						// 13 instead.
						addPassengerValue("aTitle",
								fragment.getFieldValue(14));
						firstnames.add(firstname + lastname);
						addPassengerValue("aFirstname", firstname);
						addPassengerValue("aLastname", lastname);
						addPassengerValue("aDob",
								fragment.getFieldValue(0));
						addPassengerValue("aIdCard",
								fragment.getFieldValue(1));
						addPassengerValue("aIdCardCountry", fragment
								.getFieldValue(2));
						// The ID card expiry is always sent as an empty string, for every
						// passenger type.
						addPassengerValue("aIdCardExp", "");
						addPassengerValue("aPassportNo", fragment
								.getFieldValue(4));
						addPassengerValue("aPassportCountry", fragment
								.getFieldValue(5));
						addPassengerValue("aPassportExp", fragment
								.getFieldValue(6));
						addPassengerValue("aNationality", fragment
								.getFieldValue(3));
					} else if (fragment.getType() == 2) {
						if (childFirstnames.contains(firstname + lastname)) {
							dataOk = false;
							viewPager.setCurrentItem(index);
							this.currentPage = index;
							Toast.makeText(this,
									getResString(R.string.er_duplicate_name),
									Toast.LENGTH_SHORT).show();
							break;
						}
						childFirstnames.add(firstname + lastname);
						addPassengerValue("cFirstname", firstname);
						addPassengerValue("cLastname", lastname);
						addPassengerValue("cDob",
								fragment.getFieldValue(0));
						addPassengerValue("cIdCard",
								fragment.getFieldValue(1));
						addPassengerValue("cIdCardCountry", fragment
								.getFieldValue(2));
						addPassengerValue("cIdCardExp", "");
						addPassengerValue("cPassportNo", fragment
								.getFieldValue(4));
						addPassengerValue("cPassportCountry", fragment
								.getFieldValue(5));
						addPassengerValue("cPassportExp", fragment
								.getFieldValue(6));
						addPassengerValue("cNationality", fragment
								.getFieldValue(3));
						addPassengerValue("cGender", fragment
								.getFieldValue(13));
					} else {
						if (infantFirstnames.contains(firstname + lastname)) {
							dataOk = false;
							viewPager.setCurrentItem(index);
							this.currentPage = index;
							Toast.makeText(this,
									getResString(R.string.er_duplicate_name),
									Toast.LENGTH_SHORT).show();
							break;
						}
						infantFirstnames.add(firstname + lastname);
						addPassengerValue("iFirstname", firstname);
						addPassengerValue("iLastname", lastname);
						addPassengerValue("iDob",
								fragment.getFieldValue(0));

						addPassengerValue("iIdCard",
								fragment.getFieldValue(1));
						addPassengerValue("iIdCardCountry", fragment
								.getFieldValue(2));
						addPassengerValue("iIdCardExp", "");
						addPassengerValue("iPassportNo", fragment
								.getFieldValue(4));
						addPassengerValue("iPassportCountry", fragment
								.getFieldValue(5));
						addPassengerValue("iPassportExp", fragment
								.getFieldValue(6));
						addPassengerValue("iNationality", fragment
								.getFieldValue(3));
						addPassengerValue("iGender", fragment
								.getFieldValue(13));
					}
				}
				index++;
			}

			if (dataOk) {
				// initLoader reuses an existing loader with id 401. onBookingResult destroys that
				// loader after a failure, so the next submit builds a new one from the current
				// data.
				this.progressDialog = ProgressDialog.show(this, "",
						getResString(R.string.please_wait), true);
				getLoaderManager().initLoader(401, null,
						this.loaderCallbacks);
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.er_no_connection_found),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onBookingResult(Loader loader, JSONObject result) {
		this.progressDialog.dismiss();
		// A null result is treated as a failed order.
		if (result != null) {
			Intent intent = new Intent(PassdataActivity.this,
					ItineraryActivity.class);
			// optString returns an empty string when RcvCode is absent; the value is passed on as
			// the booking code.
			String authCode = result.optString("RcvCode");
			intent.putExtra("com.alsavo.airpaz.prefix.ispending", true);
			intent.putExtra("com.alsavo.airpaz.prefix.airpazcode", authCode);
            // Custom dimension 3 carries the passenger mix as adults-children-infants, for example
            // "2-1-0".
            Map<String, String> customMap = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCustomDimension(3, this.adultCount + "-" + this.childCount + "-" + this.infantCount).build();
            airdata.trackEvent("Success book", customMap);
			if (!this.airdata.isLoggedIn()) {
				intent.putExtra("com.alsavo.airpaz.prefix.email", this.contactEmail);
			}
			startActivity(intent);
			// finish removes this screen, so going back from the itinerary does not return to the
			// filled forms.
			finish();
		} else {
			Toast.makeText(PassdataActivity.this,
					getResString(R.string.er_failed_order),
					Toast.LENGTH_SHORT).show();
			getLoaderManager().destroyLoader(401);
		}
	}
	
	/**
	 * Order matters here. Flights, zone flags, baggage options and passenger counts must be set
	 * before buildPageFlags and the adapter read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passdata);
		setTitle(getResString(R.string.passenger_data));
		// The application object is the shared Airdata, which supplies fare rules, countries,
		// network state and login state here.
		this.airdata = (Airdata) getApplicationContext();
		this.airdata.initialize(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		Intent intent = getIntent();
		this.booking = intent.getParcelableExtra("com.alsavo.airpaz.prefix.booking");
		this.tripType = intent.getIntExtra("com.alsavo.airpaz.prefix.tripType", 1);
		this.totalOrders = intent.getIntExtra("com.alsavo.airpaz.prefix.totalOrders",
				-1);
		Parcelable[] selectedFlights = intent.getParcelableArrayExtra("com.alsavo.airpaz.prefix.flight");
		if (selectedFlights != null) {
			// getParcelableArrayExtra returns a Parcelable[], so its elements are copied into a
			// Flight[]. Without the extra, flights stays null.
			this.flights = Arrays.copyOf(selectedFlights, selectedFlights.length, Flight[].class);
		}

		this.prefs = getSharedPreferences(getString(R.string.main_pref),
				MODE_PRIVATE);

		// A missing lastFlightDate extra gives time 0. This date is passed to every form
		// validation.
		this.flightDate = new Date();
		this.flightDate.setTime(intent.getLongExtra(
				"com.alsavo.airpaz.prefix.lastFlightDate", 0));

		this.zoneFlags[0] = this.prefs.getBoolean(
				getString(R.string.pref_zone_domestic), false);
		this.zoneFlags[1] = this.prefs.getBoolean(
				getString(R.string.pref_zone_international), false);

		// Each row is restored as onSaveInstanceState wrote it; a missing row becomes four zeros
		// so no cell stays null.
		if (savedInstanceState != null) {
			for (int i = 0; i < 6; i++) {
				// The row is read as Object[] and copied into a new Integer[], so the table keeps
				// its element type.
				Object[] savedRow = (Object[]) savedInstanceState
						.getSerializable("selected" + i);
				if (savedRow != null) {
					this.selectedOptions[i] = Arrays.copyOf(savedRow, savedRow.length,
							Integer[].class);
				} else {
					this.selectedOptions[i] = new Integer[4];
					for (int j = 0; j < 4; j++) {
						this.selectedOptions[i][j] = 0;
					}
				}
			}
		} else {
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 4; j++) {
					this.selectedOptions[i][j] = 0;
				}
			}
		}

		// Missing preferences default to one adult and no child or infant.
		this.adultCount = this.prefs.getInt(getString(R.string.pref_adult), 1);
		this.childCount = this.prefs.getInt(getString(R.string.pref_child), 0);
		this.infantCount = this.prefs.getInt(getString(R.string.pref_infant), 0);

		this.loaderCallbacks = this;

		// Type code per page for the adapter: 0 contact, 1 adult, 2 child, 3 infant. For example,
		// 1 adult and 1 infant give [0, 1, 3].
		int[] passengerTypes = new int[this.adultCount + this.childCount
				+ this.infantCount + 1];
		int index = 0;

		passengerTypes[index++] = 0;
		for (int i = 0; i < this.adultCount; i++) {
			passengerTypes[index++] = 1;
		}
		for (int i = 0; i < this.childCount; i++) {
			passengerTypes[index++] = 2;
		}
		for (int i = 0; i < this.infantCount; i++) {
			passengerTypes[index++] = 3;
		}
		this.pagerAdapter = new PassdataPagerAdapter(this,
				getFragmentManager(), this, adultCount, childCount, infantCount,
				buildPageFlags(), passengerTypes);
		
		this.viewPager = (ViewPager) findViewById(R.id.passdatapager);
		viewPager.setAdapter(this.pagerAdapter);

        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.passdatatabs);
        tabs.setSelectedIndicatorColors(getResources().getColor(android.R.color.white));
        tabs.setViewPager(this.viewPager);
        // The tab strip forwards page changes here, which keeps currentPage up to date.
        tabs.setOnPageChangeListener(this);
		
		onSelectionReady();
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The loader receives the activity's own maps and arrays, which validatePassengerdata
		// fills just before initLoader.
		return new BookingPayloadLoader(this, this.booking.getBaggages(), this.selectedOptions,
				this.flights, this.passengerInfo, this.contactInfo, this.adultCount,
				this.childCount, this.infantCount, this.tripType, this.totalOrders);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onBookingResult(loader, (JSONObject) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back is consumed (result stays true) and a confirmation dialog is shown instead; Cancel
		// just closes the dialog.
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.info_back)
					.setPositiveButton(R.string.ok, new FinishOnClickListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		    break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		for (int i = 0; i < 6; i++) {
			// One entry per segment row, under keys selected0 to selected5, matching what onCreate
			// reads back.
			outState.putSerializable("selected" + i, this.selectedOptions[i]);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
	    // The up button asks the same confirmation as back, but its OK button gets a
	    // NavigateUpOnClickListener.
	    case android.R.id.home:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.info_back)
					.setPositiveButton(R.string.ok, new NavigateUpOnClickListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
