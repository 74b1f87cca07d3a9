/*
 * Shows promotional flight schedules from one city for a month chosen among the next six, under a
 * fading action-bar header that pictures the city. Each month position has its own loader id, 350
 * plus the position, so switching back to a month reuses results already loaded. Changing city
 * destroys all six loaders and starts only the one for the current month. The city comes from
 * saved state or the stored "Selectto" setting, with a default, and is replaced by the result from
 * CityActivity. Tapping a promo row opens a context menu of its dates; picking one saves the route
 * as settings and starts a one-way search for one adult in ResultActivity.
 */
package com.alsavo.airpaz;

import android.app.LoaderManager.LoaderCallbacks;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsavo.airpaz.common.Accity;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.FlightSchedule;
import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.loader.RouteLoader;
import com.alsavo.airpaz.ui.PromoView;
import com.google.android.gms.analytics.HitBuilders;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PromoActivity extends ActionBarActivity 
 implements LoaderCallbacks<List<FlightSchedule>>,
 OnClickListener, OnItemClickListener,
 OnItemSelectedListener {

	private LoaderCallbacks<List<FlightSchedule>> loaderCallbacks;
	
	private Airdata airdata;
	
	private EditText cityName;
	private Spinner monthSpinner;
	private TextView statusText;
	
	private LinearLayout cityWrap,itemList;
	private ImageView headerImage;
	
	
	private Accity city;
	private List<FlightSchedule> items;
	/**
	 * Runs parallel to the spinner entries: the month number without padding followed by the
	 * four-digit year, so March gives "3" plus the year and October "10" plus the year.
	 */
	private List<String> monthKeys = new ArrayList<String>();
	
	private FadingActionBarHelper fadingBar;
	private SettingTable prefs = new SettingTable(this);
	
	/**
	 * Set by onClick just before the context menu opens; the menu handlers read the route and
	 * dates from it.
	 */
	private FlightSchedule selectedItem;
	
	
	
	private Random random = new Random();
	private void updateHeaderImage() {
		
		// Looks for a drawable named "c_" plus the first airport code in lower case; getIdentifier
		// returns 0 when there is none.
		int id = getResources().getIdentifier("c_"+city.getAirports()[0].toLowerCase(),
					  "drawable", getPackageName());
		if (id==0) {
			// A city without its own picture gets one of four generic headers at random, so it can
			// change each time.
			switch(random.nextInt(4)) {
				case 0:
					headerImage.setImageResource(R.drawable.c_zzz1);
					break;
				case 1:
					headerImage.setImageResource(R.drawable.c_zzz2);
					break;
				case 2:
					headerImage.setImageResource(R.drawable.c_zzz3);
					break;
				default:
					headerImage.setImageResource(R.drawable.c_zzz4);
					break;
			}
		} else {
			headerImage.setImageResource(id);
		}
		// Passes the image to the helper again so the fading header uses the new picture.
		fadingBar.headerView(headerImage);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerImage = (ImageView) ImageView.inflate(this, R.layout.promo_header, null);
		// The helper wraps the header and content layout into one view; initActionBar is called
		// after the action bar is configured.
		fadingBar = new FadingActionBarHelper().actionBarBackground(R.drawable.bg_bar).headerView(headerImage).contentLayout(R.layout.activity_promo);
		
		setContentView(fadingBar.createView(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fadingBar.initActionBar(this);

		cityWrap=(LinearLayout) findViewById(R.id.prCityWrap);
		itemList=(LinearLayout) findViewById(R.id.prList);
		cityName=(EditText) findViewById(R.id.prCityName);
		monthSpinner=(Spinner) findViewById(R.id.prMonth);
		statusText=(TextView) findViewById(R.id.prText);
		
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);
		
		//init spinner with dynamic value
		GregorianCalendar cal= (GregorianCalendar) Calendar.getInstance().clone();
		String []monthNames = new String[6];
										
		SimpleDateFormat formater = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
		
		// Entry i lies i months after the current month; the formatted label goes to the spinner
		// and the key to the loader.
		for (int i=0;i<6;i++) {
			monthNames[i]=formater.format(cal.getTime());
			monthKeys.add((cal.get(Calendar.MONTH)+1)+""+cal.get(Calendar.YEAR));
			cal.add(Calendar.MONTH, 1);
		}
		monthSpinner.setAdapter(new ArrayAdapter<String>(
				this,
				R.layout.default_spinner, 
				monthNames));
		// No loader is started here; the spinner reports its initial selection, and onItemSelected
		// starts the loader for position 0.
		monthSpinner.setOnItemSelectedListener(this);
		
		//if coming from save instance state
		loaderCallbacks = this;
		if (savedInstanceState!=null) {
			city = savedInstanceState.getParcelable("currCity");
		} else {
			String airportCode = prefs.getSetting("Selectto");
			// The first visit stores a default city so later visits and searches find a value.
			if (airportCode==null) {
				airportCode= "Jakarta - CGK";
				prefs.saveSettingWithFlag("Selectto", "Jakarta - CGK", false);
			}
			city = new Accity(airportCode);
		}
		
		// A restored bundle without a city gives null, and the activity closes.
		if (city==null) {
			finish();
		} else {
			getSupportActionBar().setTitle(city.getCity()+" - "+city.getAirports()[0]);
			cityName.setText(city.getCity());
			updateHeaderImage();
			
			// Context-menu requests from the row views pass up to this registered layout, which is
			// why onCreateContextMenu checks for prList.
			registerForContextMenu(itemList);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean returnValue=true;
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void showItems(Loader<List<FlightSchedule>> loader, List <FlightSchedule> data) {
		items=data;
		// A month picked again gets its kept rows delivered without onCreateLoader, so the rows
		// shown before are cleared here.
		itemList.removeAllViews();
		// Null or empty data shows the no-data text in place of rows.
		if (data!=null && items.size()>0) {
			statusText.setVisibility(View.GONE);
			for (int i=0 ; i<items.size() ; i++) {
		  		PromoView promoView = new PromoView(this, items.get(i));
		  		// Every row shares this activity as its click handler, and onClick reads the promo
		  		// back from the view.
		  		promoView.setOnClickListener(this);
		  		
		  		itemList.addView(promoView);
			}
		} else {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(getString(R.string.er_no_data));
		}
	}

	@Override
	public void onLoadFinished(Loader<List<FlightSchedule>> loader, List <FlightSchedule> data) {
		showItems(loader, data);
	}
	
	@Override
	public void onLoaderReset(Loader<List<FlightSchedule>> loader) {
		
	}
	    
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putParcelable("currCity", city);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void changeCity(View v) {
		Intent intent = new Intent(this, CityActivity.class);
		intent.putExtra("com.alsavo.airpaz.prefix.hideAllAirports", true);
		startActivityForResult(intent,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			// Any OK result is taken as a city pick; the request code is not checked.
			city=data.getParcelableExtra("com.alsavo.airpaz.prefix.selectedCity");
			cityName.setText(city.getCity());
			
			getSupportActionBar().setTitle(city.getCity()+" - "+city.getAirports()[0]);
			
			// Destroying all six ids keeps months loaded for the old city from being reused; the
			// other months load again only when they are selected.
			for (int i=0;i<6;i++) {
				getLoaderManager().destroyLoader(350+i);
			}
			getLoaderManager().initLoader(350+monthSpinner.getSelectedItemPosition(), null, this.loaderCallbacks);
			updateHeaderImage();
		}
	}

	@Override
	public void onClick(View v) {
		selectedItem = ((PromoView)v).getPromo();
		v.showContextMenu();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId()==R.id.prList) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			
			String []formattedDates = selectedItem.getFormattedDates();
			for(int i = 0; i<formattedDates.length; i++){
				// Item ids are indexes into the promo's dates, which onContextItemSelected uses to
				// pick the date.
				menu.add(Menu.NONE, i, i, formattedDates[i]);
			}
			menu.setHeaderTitle(getString(R.string.select_date));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		@SuppressWarnings("unused")
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

		Intent intent = new Intent(PromoActivity.this, ResultActivity.class);
		
		// The codes are taken from the part after " - ", so both values need that separator to
		// give index 1.
		String []to = selectedItem.getTo().split(" - ");
		String []from = selectedItem.getFrom().split(" - ");
		
		String []destinations=new String[]{
				to[1]
		};
		String []origins=new String[] {
				from[1]
		};
		
		// Saves the picked route as the stored search endpoints, and "Selectto" also becomes the
		// city shown next time.
		prefs.saveSetting("Selectto", selectedItem.getTo());
		prefs.saveSetting("Selectfrom",selectedItem.getFrom());
		
		intent.putExtra("com.alsavo.airpaz.prefix.triptype", "one-way");
		intent.putExtra("com.alsavo.airpaz.prefix.fromName",selectedItem.getOrigin());
		intent.putExtra("com.alsavo.airpaz.prefix.toName",selectedItem.getDestination());
		intent.putExtra("com.alsavo.airpaz.prefix.fromCode",origins);
		intent.putExtra("com.alsavo.airpaz.prefix.toCode", destinations);
		// The same date goes into both fields; the trip type is one-way.
		intent.putExtra("com.alsavo.airpaz.prefix.dptdate", selectedItem.getDates().get(item.getItemId()));
		intent.putExtra("com.alsavo.airpaz.prefix.rtndate", selectedItem.getDates().get(item.getItemId()));
		intent.putExtra("com.alsavo.airpaz.prefix.adult", 1);
		intent.putExtra("com.alsavo.airpaz.prefix.child", 0);
		intent.putExtra("com.alsavo.airpaz.prefix.infant", 0);

		startActivity(intent);
		return true;
	}

	@Override
	public Loader<List<FlightSchedule>> onCreateLoader(int id, Bundle args) {
		// custom dimension 5 carries the airport code and the month key
		HitBuilders.EventBuilder myPromoStartEvent = new HitBuilders.EventBuilder().setCustomDimension(5, city.getAirports()[0]+" "+monthKeys.get(monthSpinner.getSelectedItemPosition()));
		airdata.trackEvent("City Promo", myPromoStartEvent.build());
		// Clears old rows and shows the retrieving text until showItems runs.
		itemList.removeAllViews();
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(getString(R.string.retrieving_data));
		// Loads schedules for the city's first airport, priced in the app currency, for the
		// selected month key.
		return new RouteLoader(this, 
				city.getAirports()[0], 
				airdata.getCurrencyCode(), 
				monthKeys.get(monthSpinner.getSelectedItemPosition()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.showContextMenu();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// An id already in use returns its kept results without calling onCreateLoader; a new id
		// creates a loader for that month.
		getLoaderManager().initLoader(350+position, null, this.loaderCallbacks);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
