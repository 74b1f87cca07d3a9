/*
 * Shows one booking found by the code passed in the intent. Loader 402 builds an ItineraryLoader,
 * and onItineraryLoaded checks that the booking belongs to the current member or guest before
 * handing it to the flight, passenger and payment pages at pager positions 0, 1 and 2. The same
 * result sets the action bar subtitle from status and total price and decides whether the
 * send-email item is shown. Email goes through SendEmailDialog, onSend and the tagged
 * TaskFragment, whose performWork calls BookingDetailApi, and returning from web payment with
 * RESULT_OK reloads the booking.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alsavo.airpaz.api.BookingDetailApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Currency;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.fragment.ApiRequestCallback;
import com.alsavo.airpaz.fragment.FlightInfoFragment;
import com.alsavo.airpaz.fragment.PassengerFragment;
import com.alsavo.airpaz.fragment.PassengerFragmentListener;
import com.alsavo.airpaz.fragment.PaymentFragment;
import com.alsavo.airpaz.fragment.PaymentFragmentListener;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.loader.ItineraryLoader;
import com.alsavo.airpaz.ui.SendEmailDialog;
import com.alsavo.airpaz.ui.SendEmailDialogListener;
import com.alsavo.airpaz.ui.SlidingTabLayout;

public class ItineraryActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks, ApiRequestCallback, PassengerFragmentListener, PaymentFragmentListener, TaskCallback, SendEmailDialogListener {
	private ItineraryPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private Airdata airdata;
	ProgressDialog progressDialog;
	private Menu optionsMenu;
	private MenuItem emailMenuItem;
	private Itinerary itinerary;
	private SendEmailDialog sendEmailDialog;
	private TaskFragment taskFragment;
	/**
	 * Compared with the itinerary's guest id when no one is logged in; a mismatch closes the
	 * screen.
	 */
	private int guestId = 25;
	/**
	 * Whether the send-email item should be shown; saved in onSaveInstanceState so a recreated
	 * menu shows it again.
	 */
	private boolean enableEmail=false;
	private String email="";
	String airpazCode="";
	/**
	 * Set to this activity in onCreate and used for loader 402; itineraryLoaderCallbacks below
	 * serves loader 403 started by hold.
	 */
	LoaderManager.LoaderCallbacks loaderCallbacks;
	private LoaderManager.LoaderCallbacks itineraryLoaderCallbacks = new ItineraryLoaderCallbacks(this);
	/**
	 * Defaults for the email request; onSend overwrites both before each send.
	 */
	private String action="checkin";
	private String actionValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itinerary);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0f);
		
		loaderCallbacks = this;
		
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);
		
		pagerAdapter = new ItineraryPagerAdapter(this, getFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.itinerarypager);
		viewPager.setAdapter(pagerAdapter);

		SlidingTabLayout indicator = (SlidingTabLayout) findViewById(R.id.itinerarytabs);
		indicator.setSelectedIndicatorColors(getResources().getColor(android.R.color.white));
		indicator.setViewPager(viewPager);
		
		if(savedInstanceState!=null){
			enableEmail = savedInstanceState.getBoolean("enableEmail", false);
		}
		
		Intent intent = getIntent();
		airpazCode = intent.getStringExtra("com.alsavo.airpaz.prefix.airpazcode");
		// Without a code there is nothing to load, so the activity finishes at once.
		if(airpazCode!=null){
			airpazCode = airpazCode.toUpperCase();
			getSupportActionBar().setTitle(airpazCode);
			
			email = intent.getStringExtra("com.alsavo.airpaz.prefix.email");
			
			sendEmailDialog = new SendEmailDialog();
			
			// initLoader reuses an existing loader with id 402, so recreating the activity need
			// not fetch again; refresh and the payment return use restartLoader to force a new
			// fetch.
			getLoaderManager().initLoader(402, null, loaderCallbacks);
			
			FragmentManager fm = getFragmentManager();
			taskFragment = (TaskFragment) fm.findFragmentByTag("sendemail_fragment");
			if(taskFragment == null){
				taskFragment = new TaskFragment();
				fm.beginTransaction().add(taskFragment, "sendemail_fragment").commit();
			}
			
			if(taskFragment.isRunning()){
				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
			}
		}
		else{
			finish();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.itinerary, menu);
		
		optionsMenu = menu;
		emailMenuItem = menu.findItem(R.id.send_email);
		// Shows the item when a load that finished before this menu existed found a confirmed or
		// issued booking.
		if(emailMenuItem!=null && enableEmail){
			emailMenuItem.setVisible(true);
		}
        
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		
		switch (item.getItemId()) {
		case R.id.send_email:
			sendEmailDialog.show(getFragmentManager(), "sendemail");
			break;
		case android.R.id.home:
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// Rebuilds the parent stack when the parent would not be on the back stack, including
			// when this activity is the task root; otherwise it navigates up to the existing
			// parent.
			if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
				TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
			} else {
	            NavUtils.navigateUpTo(this, upIntent);
			}
            break;
		case R.id.manual_refresh:
			getLoaderManager().restartLoader(402, null, loaderCallbacks);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("enableEmail", enableEmail);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void updateHeaderPage() {
		if (itinerary != null) {
			FlightInfoFragment fragment = (FlightInfoFragment) pagerAdapter.getFragment(0);
			if (fragment != null) {
				fragment.showItinerary(itinerary, airdata.isAgent());
			}
		}
	}

	public void onItineraryLoaded(Loader loader, Itinerary loaded) {
		if (loaded != null) {
			itinerary = loaded;
			
			// Guests must match guestId and members their member id; on a mismatch the dialog is
			// dismissed, a login message is shown and the activity finishes before anything is
			// displayed.
			if(!airdata.isLoggedIn()){
				if(itinerary.getGuestId() != guestId){
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					
					Toast.makeText(airdata, getResources().getString(R.string.er_must_login), Toast.LENGTH_SHORT).show();
					
					finish();
					
					return;
				}
			}
			else{
				if(itinerary.getGuestId() != airdata.getMemberId()){
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					
					Toast.makeText(airdata, getResources().getString(R.string.er_must_login2), Toast.LENGTH_SHORT).show();
					
					finish();
					
					return;
				}
			}
			
			Bundle bundle = new Bundle();
			
			bundle.putString("email", itinerary.getLeadContact().getEmail());
			
			sendEmailDialog.setArguments(bundle);
			
			// Fills all three pages; each call does nothing while its fragment is not created.
			updateHeaderPage();
			onItineraryNeeded();
			onPaymentViewCreated();
			
			// Example: status needPayment gives the need_payment text, then " - ", then the total
			// formatted in the itinerary's currency; a status outside the listed ones shows only
			// the price.
			Currency currency = airdata.getCurrencies().get(itinerary.getCurrencyCode());
			
			String title = "";
			
			if(itinerary.getStatus().equals("confirm") || itinerary.getStatus().equals("issued") || itinerary.getStatus().equals("bookdone"))
				title += getStringRes(R.string.confirmed) + " - ";
			else if(itinerary.getStatus().equals("needPayment"))
				title += getStringRes(R.string.need_payment) + " - ";
			else if(itinerary.getStatus().equals("expired") || itinerary.getStatus().equals("cancelled"))
				title += getStringRes(R.string.cancelled) + " - ";
			
			title += FormatUtils.formatPrice(currency, itinerary.getTotalPrice(), true);
			
			getSupportActionBar().setSubtitle(title);
			
			// Kept for a menu created after the load, which onCreateOptionsMenu then shows.
			enableEmail = itinerary.getStatus().equals("confirm") || itinerary.getStatus().equals("issued");
			if(optionsMenu!=null){
				if(itinerary.getStatus().equals("confirm") || itinerary.getStatus().equals("issued")){
					emailMenuItem = optionsMenu.findItem(R.id.send_email);
					if(emailMenuItem!=null){
						emailMenuItem.setVisible(true);
						
						enableEmail = true;
					}
				}
			}
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		} else {
			// A null result closes the screen; the toast separates a missing booking from no
			// connection by checking the network afterwards.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			if(airdata.isNetworkConnected()){
				Toast.makeText(airdata, getResources().getString(R.string.er_no_itinerary), Toast.LENGTH_SHORT).show();
				
			}
			else{
				Toast.makeText(airdata, getResources().getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
			}
			
			finish();
			
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onItineraryLoaded(loader, (Itinerary)data);
		
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The dialog is created once and shown again on later loads, such as a refresh or the
		// return from payment.
		if(progressDialog==null){
			progressDialog = ProgressDialog.show(this, "", getStringRes(R.string.please_wait), true);
		}
		else if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		
		// Guests send uid -1 and agent 0 with the intent's email; a logged-in user sends member
		// id, agent flag and account email, and that email also replaces the one performWork later
		// sends.
		int uid = -1;
		int agent = 0;
		
		if(airdata.isLoggedIn()){
			uid = airdata.getMemberId();
			agent = airdata.isAgent()?1:0;
			
			email = airdata.getEmail();
		}
		
		return new ItineraryLoader(this, airpazCode, airdata.getToken(), email, uid, agent);
	}
	
	
	@Override
	public void onItineraryNeeded() {
		if (itinerary != null) {
			PassengerFragment fragment = (PassengerFragment) pagerAdapter.getFragment(1);
			if (fragment != null) {
				fragment.showItinerary(itinerary);
			}
		}
	}

	@Override
	public void onPaymentViewCreated() {
		if (itinerary != null) {
			PaymentFragment fragment = (PaymentFragment) pagerAdapter.getFragment(2);
			if (fragment != null) {				
				fragment.showItinerary(itinerary, true);
			}
		}
	}
	
	public void hold(View view){
		// Uses its own id and callbacks; initLoader does not start it again while a loader with id
		// 403 exists.
		getLoaderManager().initLoader(403, null, itineraryLoaderCallbacks);
	}
	
	public void goToPaypage(View view){
		if(itinerary!=null){
			// Does nothing until an itinerary with a non-empty payment URL is loaded.
			if(!itinerary.getPaymentUrl().equals("")){
				Intent intent = new Intent(this, WebPaymentActivity.class);
				intent.putExtra("url", itinerary.getPaymentUrl());
				intent.putExtra("airpazcode", itinerary.getAirpazCode());
				startActivityForResult(intent, 1);	
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any request code counts; only RESULT_OK reloads the booking.
		if(resultCode == RESULT_OK){
			getLoaderManager().restartLoader(402, null, loaderCallbacks);
		}
	}
	
	public String getStringRes(int id){
		return getResources().getString(id);
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onResult(Integer result) {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		if(result == 1){
			Toast.makeText(airdata, getResources().getString(R.string.info_success_send_email), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(airdata, getResources().getString(R.string.er_failed_send_email), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public Integer performWork() {
		BookingDetailApi api = new BookingDetailApi();
		
		// Logged-in users also send token and member id; both variants use the action and
		// actionValue set by onSend.
		return airdata.isLoggedIn() ? api.sendEmail(airpazCode, actionValue, action, email, airdata.getToken(), airdata.getMemberId()) : api.sendEmail(airpazCode, actionValue, action, email);
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onSend(String email, boolean sendToAirpazCode) {
		if(progressDialog==null){
			progressDialog = ProgressDialog.show(this, "", getStringRes(R.string.please_wait), true);
		}
		
		progressDialog.show();
		
		action = "checkin";
		
		// Example: sendToAirpazCode true sends action complete, false sends checkin; the typed
		// address always goes as actionValue.
		if(sendToAirpazCode){
			action = "complete";
		}
		
		actionValue = email;
		
		taskFragment.startTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate shows the dialog again while a send still runs.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
