/*
 * Drives the flight search form: origin and destination cities, departure and return dates,
 * passenger counts, and a short note supplied by a loader. Cities are read from SettingTable on
 * attach and resume, and written back whenever CityActivity returns a choice or the cities are
 * swapped. The two date picker listeners in this package change departDate, returnDate and oneWay
 * directly, and onSaveInstanceState keeps those values across recreation. Click listeners are
 * attached in onResume and removed in onPause. submitSearch checks the form and then starts
 * ResultActivity with the search as intent extras.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavo.airpaz.CityActivity;
import com.alsavo.airpaz.R;
import com.alsavo.airpaz.ResultActivity;
import com.alsavo.airpaz.common.Accity;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.loader.NoteLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<String[]>, TextWatcher, View.OnClickListener{
	EditText departDateInput;
	EditText returnDateInput;
	/**
	 * Scratch calendar shared with the show*Picker methods, onCreateView and the departure
	 * listener; each caller sets its time before reading or adding days.
	 */
	final Calendar calendar = Calendar.getInstance();
	/**
	 * The picker listeners build strings in this same pattern, and dates sent to ResultActivity
	 * are formatted with it.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	/**
	 * returnDate stays set in one-way mode and is still sent with the search; todayDate holds the
	 * time the view was created, not midnight.
	 */
	Date departDate, returnDate, todayDate;
	
	private Spinner adultSpinner;
	private Spinner childSpinner;
	private Spinner infantSpinner;

	private Button searchButton;
	private Button alertButton;
	private LoaderManager.LoaderCallbacks<String[]> loaderCallbacks;
	private TextView fromCodeView;
	private TextView fromNameView;
	private TextView toCodeView;
	private TextView toNameView;
	private TextView miniNoteView;
	private View rootView;

	private Airdata appData;
	
	private LinearLayout fromWrap;
	private LinearLayout toWrap;
	
	private Accity fromCity;
	private Accity toCity;
	
	private ImageView swapButton;
	/**
	 * Package-visible so ReturnDatePickerListener can show it again.
	 */
	ImageView oneWayButton;
	
	/**
	 * Empty means no link, and both onClick and onResume check for that before using it.
	 */
	private String miniNoteUrl = "";
	
	boolean oneWay = false;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * These keys must match the ones read back in onCreateView.
	 */
	public void onSaveInstanceState(Bundle savedState) {
		savedState.putBoolean("isOneway", oneWay);
		savedState.putSerializable("selectedDepartDate", departDate);
        savedState.putSerializable("selectedReturnDate", returnDate);
        super.onSaveInstanceState(savedState);
    }
	
	public void showMiniNote(Loader<String[]> loader, String[] data)
	{
		// data[0] is the note text and data[1] its link; empty text leaves the note hidden and the
		// URL unchanged.
		if (! data[0].equals("") ) {
			miniNoteView.setVisibility(View.VISIBLE);
			miniNoteView.setText(data[0]);
			miniNoteView.setOnClickListener(this);
			miniNoteUrl = data[1];
		}
		
	}
	
	public void showDeparturePicker(View field) {
		DepartDatePickerListener dateFragment = new DepartDatePickerListener(this);
		// The picker arguments carry the current departure date as day, zero-based Calendar month,
		// and year.
		calendar.setTime(departDate);
		Bundle args = new Bundle();
        args.putInt("day", calendar.get(calendar.DATE));
        args.putInt("month", calendar.get(calendar.MONTH));
        args.putInt("year", calendar.get(calendar.YEAR));
        dateFragment.setArguments(args);
		dateFragment.show(getActivity().getFragmentManager(), "datePicker");
	}
	
	public void showReturnPicker(View field) {
		ReturnDatePickerListener dateFragment = new ReturnDatePickerListener(this);
		// returnDate is already set by onCreateView, so the picker opens on it even after one-way
		// was chosen.
		calendar.setTime(returnDate);
		Bundle args = new Bundle();
        args.putInt("day", calendar.get(calendar.DATE));
        args.putInt("month", calendar.get(calendar.MONTH));
        args.putInt("year", calendar.get(calendar.YEAR));
        dateFragment.setArguments(args);
		dateFragment.show(getActivity().getFragmentManager(), "datePicker");
	}
	
	public void submitSearch(View v)
	{
		// Checks run in order: connection, passenger total, infants against adults, missing dates,
		// shared airport. The first failure shows a toast and stops the search.
		if (appData.isNetworkConnected() == false) {
			Toast.makeText(rootView.getContext(), getResources().getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
			return; //offline
		}
		
		// Spinner entries must be plain integers, or Integer.valueOf throws.
		Integer adult = Integer.valueOf(adultSpinner.getSelectedItem().toString());
		Integer child= Integer.valueOf(childSpinner.getSelectedItem().toString());
		Integer infant = Integer.valueOf(infantSpinner.getSelectedItem().toString());
		
		//max 6 passenger
		if (adult + child + infant > 6) {
			Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.er_max_passengers),Toast.LENGTH_SHORT).show();
			return;
		}

		//infants may not outnumber adults
		if (!(adult >= infant)) {
			Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.er_adult_less_infant),Toast.LENGTH_SHORT).show();
			return;
		}

		//date format
		if (departDate == null || returnDate == null) {
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.er_format_date), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Any airport code found in both lists sets the flag, and nothing clears it; from [CGK,
		// HLP] and to [HLP] counts as the same city.
		boolean sameCityDetected = false;
		
		//compare to & from, the case of same airport code indicate same city
		for ( String fromCode : fromCity.getAirports() ) {
			for ( String toCode : toCity.getAirports() ) {
				if (fromCode.equals(toCode)) {
					sameCityDetected = true;
					break;
				}
			}
		}
		
		if (sameCityDetected) {
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.er_same_cities), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The return date is sent either way; the trip type tells the receiver whether to use it.
		String tripType = "round-trip";
		
		if(oneWay)
			tripType = "one-way";

		Intent intent = new Intent(getActivity(), ResultActivity.class);
		
		intent.putExtra("com.alsavo.airpaz.prefix.triptype", tripType);
		intent.putExtra("com.alsavo.airpaz.prefix.fromName", fromCity.getCity());
		intent.putExtra("com.alsavo.airpaz.prefix.toName", toCity.getCity());
		intent.putExtra("com.alsavo.airpaz.prefix.fromCode", fromCity.getAirports());
		intent.putExtra("com.alsavo.airpaz.prefix.toCode", toCity.getAirports());
		intent.putExtra("com.alsavo.airpaz.prefix.dptdate", dateFormat.format(departDate));
		intent.putExtra("com.alsavo.airpaz.prefix.rtndate", dateFormat.format(returnDate));
		intent.putExtra("com.alsavo.airpaz.prefix.adult", Integer.valueOf(adultSpinner.getSelectedItem().toString()));
		intent.putExtra("com.alsavo.airpaz.prefix.child", Integer.valueOf(childSpinner.getSelectedItem().toString()));
		intent.putExtra("com.alsavo.airpaz.prefix.infant", Integer.valueOf(infantSpinner.getSelectedItem().toString()));
		
        startActivity(intent);
	}	
	
	/**
	 * Empty or missing settings fall back to the default cities, which are saved so later reads
	 * find them. onResume calls this again, so any change to fromCity or toCity must also be
	 * saved, or the next resume reverts it.
	 */
	private void loadSavedCities() {
		SettingTable setting = new SettingTable(getActivity());
		String fromSetting = setting.getSetting("Selectfrom");
		String toSetting = setting.getSetting("Selectto");
		
		if (fromSetting != null && !fromSetting.equals("")) {
			fromCity = new Accity(fromSetting);
		}
		else {
			fromCity = new Accity("Jakarta - CGK");
			setting.saveSettingWithFlag("Selectfrom", "Jakarta - CGK", false);
		}

		if (toSetting != null && !toSetting.equals("")) {
			toCity = new Accity(toSetting);
		}
		else {
			toCity = new Accity("Bali Denpasar - DPS");
			setting.saveSettingWithFlag("Selectto", "Bali Denpasar - DPS", false);
		}
	}
	
	private void refreshCityLabels() {
		fromNameView.setText(fromCity.getCity());
		fromCodeView.setText(fromCity.getCode());
		
		toNameView.setText(toCity.getCity());
		toCodeView.setText(toCity.getCode());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Request codes 1 and 2 are the ones onClick uses for origin and destination, and the
	    // settings are written before onResume reloads them.
	    if (resultCode == Activity.RESULT_OK) {
	    	SettingTable setting = new SettingTable(getActivity());
	    	Accity city = data.getParcelableExtra("com.alsavo.airpaz.prefix.selectedCity");
	    	
	        if (requestCode == 1) {
	            fromCity = city;
	            setting.saveSettingWithFlag("Selectfrom", city.getLabel(), false);
	        }
	        else if (requestCode == 2) {
	        	toCity = city;
	        	setting.saveSettingWithFlag("Selectto", city.getLabel(), false);
	        }
	        // Runs for any successful result, even one with another request code.
	        refreshCityLabels();
	    }
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context must be an Airdata, which supplies the network and login checks.
        appData = (Airdata) activity.getApplicationContext();
        // Cities are loaded here, before onCreateView, so refreshCityLabels has values once the
        // views exist.
        loadSavedCities();
    }
	
	@Override
    public void onClick(View v) {
        // Every view wired in onResume, plus the note wired in showMiniNote, routes its click here
        // by id.
        switch (v.getId()) {
        case R.id.searchFromWrap:
            Intent fromCaller = new Intent(getActivity(), CityActivity.class);
            startActivityForResult(fromCaller, 1 );
        break;
        
        case R.id.searchToWrap:
        	Intent toCaller = new Intent(getActivity(), CityActivity.class);
        	// The arrival flag is the only difference from the origin request.
        	toCaller.putExtra("com.alsavo.airpaz.prefix.isarrival", true);
        	startActivityForResult(toCaller, 2);
        break;
        
        case R.id.swapCityBtn:
        	SettingTable setting = new SettingTable(getActivity());

        	// The settings are swapped first, crosswise, so the reload in onResume keeps the new
        	// order.
        	setting.saveSettingWithFlag("Selectto", fromCity.getLabel(), false);
        	setting.saveSettingWithFlag("Selectfrom", toCity.getLabel(), false);

        	// The old origin is rebuilt from its label before fromCity is overwritten.
        	Accity temp = new Accity(fromCity.getLabel());
        	fromCity = toCity;
        	toCity = temp;
        	
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_once);
            swapButton.startAnimation(animation);
        	refreshCityLabels();
        break;
        	
        case R.id.departDate:
    		showDeparturePicker(v);
    		break;
    	
        case R.id.setOneWayBtn:
    		// Only the flag and the display change; returnDate keeps its value and is restored if
    		// the user picks a return date again.
    		returnDateInput.setText("---");
    		oneWay = true;
    		oneWayButton.setVisibility(View.GONE);
    		break;
    		
        case R.id.returnDate:
        	showReturnPicker(v);
        	break;
        	
        case R.id.searchBtn:
        	submitSearch(v);
        	break;
        	
        case R.id.miniNoteValue:
        	// The link opens in whichever app handles ACTION_VIEW, and only once showMiniNote has
        	// stored a URL.
        	if( ! miniNoteUrl.equals("") )
        		startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(miniNoteUrl)));
        	break;
        }
    
	}
	
	@Override
	public Loader<String[]> onCreateLoader(int id, Bundle args) {
		// Called for loader id 11 from onCreateView; its String[] result reaches showMiniNote
		// through onLoadFinished.
		return new NoteLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentview_search, container, false);
		
		loaderCallbacks = this;
		
		//set our view value
		fromCodeView = (TextView) rootView.findViewById(R.id.searchFromCode);
		fromNameView = (TextView) rootView.findViewById(R.id.searchFromName);
	    toCodeView = (TextView) rootView.findViewById(R.id.searchToCode);
	    toNameView = (TextView) rootView.findViewById(R.id.searchToName);
	    
	    fromWrap = (LinearLayout) rootView.findViewById(R.id.searchFromWrap);
        toWrap = (LinearLayout) rootView.findViewById(R.id.searchToWrap);
        
		departDateInput = (EditText) rootView.findViewById(R.id.departDate);
		returnDateInput = (EditText) rootView.findViewById(R.id.returnDate);
		searchButton = (Button) rootView.findViewById(R.id.searchBtn);
		alertButton = (Button) rootView.findViewById(R.id.alertBtn);
		miniNoteView = (TextView) rootView.findViewById(R.id.miniNoteValue);
		swapButton = (ImageView) rootView.findViewById(R.id.swapCityBtn);
		oneWayButton = (ImageView) rootView.findViewById(R.id.setOneWayBtn);
		
		//set date
		calendar.setTime(new Date());
		// Because todayDate includes the current time, picking today's date parses to midnight,
		// which is earlier, so the departure listener replaces it with a copy of todayDate.
		todayDate = calendar.getTime();
		
        // When restoring, the dates come from the saved state instead of the defaults.
        if(savedInstanceState != null){
        	//restore saved state
        	oneWay = savedInstanceState.getBoolean("isOneway");
        	departDate = (Date)savedInstanceState.getSerializable("selectedDepartDate");
        	returnDate = (Date)savedInstanceState.getSerializable("selectedReturnDate");
        }
        else {
        	//default: depart tomorrow, return two days after that
        	calendar.add(Calendar.DAY_OF_YEAR, 1);
        	departDate = calendar.getTime();
        	calendar.add(Calendar.DAY_OF_YEAR, 2);
        	returnDate = calendar.getTime();
        }
        	
    	departDateInput.setText(FormatUtils.formatDateWithStyle(departDate, 7));
    	returnDateInput.setText(FormatUtils.formatDateWithStyle(returnDate, 7));
        
    	// A restored one-way search keeps the one-way button hidden.
    	if(oneWay)
    		oneWayButton.setVisibility(View.GONE);
		
		adultSpinner = (Spinner) rootView.findViewById(R.id.adultBox);
		ArrayAdapter<CharSequence> adultAdapter = new ArrayAdapter<CharSequence>(rootView.getContext(), R.layout.spinner_item_passengers, getResources().getStringArray(R.array.adult_array));
		adultSpinner.setAdapter(adultAdapter);
		
		childSpinner = (Spinner)rootView.findViewById(R.id.childBox);
		ArrayAdapter<CharSequence> childAdapter = new ArrayAdapter<CharSequence>(rootView.getContext(), R.layout.spinner_item_passengers, getResources().getStringArray(R.array.child_array));
		childSpinner.setAdapter(childAdapter);
		
		infantSpinner = (Spinner)rootView.findViewById(R.id.infantBox);
		ArrayAdapter<CharSequence> infantAdapter = new ArrayAdapter<CharSequence>(rootView.getContext(), R.layout.spinner_item_passengers,getResources().getStringArray(R.array.infant_array));
		infantSpinner.setAdapter(infantAdapter);

		// The alert button stays in its layout state unless the user is logged in.
		if (appData.isLoggedIn()) {
			alertButton.setVisibility(View.VISIBLE);
		}
		
        // Uses the activity's LoaderManager with this fragment as callbacks; the mini note fills
        // in once the loader delivers.
        getActivity().getLoaderManager().initLoader(11, null, loaderCallbacks);
		return rootView;
	}

	@Override
	public void onLoadFinished(Loader<String[]> loader, String[] data) {
		showMiniNote(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<String[]> loader) {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Removing the listeners stops clicks from starting pickers or activities while the
		// fragment is paused.
		departDateInput.setOnClickListener(null);
		returnDateInput.setOnClickListener(null);
		searchButton.setOnClickListener(null);
        fromWrap.setOnClickListener(null);
        toWrap.setOnClickListener(null);
		miniNoteView.setOnClickListener(null);
		swapButton.setOnClickListener(null);
		oneWayButton.setOnClickListener(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		departDateInput.setOnClickListener(this);
		returnDateInput.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		fromWrap.setOnClickListener(this);
        toWrap.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        oneWayButton.setOnClickListener(this);

		// The note becomes clickable again only if a link was loaded.
		if(! miniNoteUrl.equals("") )
			miniNoteView.setOnClickListener(this);
		
		// Reloading picks up city changes saved while paused, including a result from
		// CityActivity.
		loadSavedCities();
		refreshCityLabels();
	}
	
}
