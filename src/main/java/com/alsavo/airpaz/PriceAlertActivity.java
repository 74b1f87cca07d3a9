/*
 * Lists the member's price alerts, fetched by a loader using the stored token and member id, and
 * lets the user add, edit or delete them. Loaded alerts are kept in a field, and a fresh adapter
 * array is built from them whenever the list changes. Deletion runs on a retained task fragment:
 * the context menu records the row position, performWork sends that row's id to the delete API,
 * and onResult removes the row locally when the code is 0. The pending position survives
 * configuration changes, and a progress dialog is shown again if the fragment's task is still
 * running. Both editors are opened for a result, and an OK result restarts the loader so the list
 * is fetched again.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavo.airpaz.api.PriceAlertApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.PriceAlert;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.loader.PriceAlertLoader;
import com.alsavo.airpaz.ui.PriceAlertAdapter;

import java.util.List;

public class PriceAlertActivity extends ActionBarActivity 
 implements LoaderCallbacks<List<PriceAlert>>, 
 TaskCallback {

	/**
	 * Holds this activity as the callbacks object given to both initLoader and restartLoader.
	 */
	private LoaderCallbacks<List<PriceAlert>> loaderCallbacks;
	
	/**
	 * Backing list for the adapter and for deletion; context-menu positions index straight into
	 * it, so its order must match the rows on screen.
	 */
	private List<PriceAlert> alerts;
	private Airdata airdata;
	
	private PriceAlertAdapter adapter;
	private ListView alertList;
	private TextView infoText;
	
	/**
	 * Row chosen for deletion, or -1 when none. performWork and onResult read it, possibly after a
	 * recreation, which is why onSaveInstanceState keeps it.
	 */
	private int deletePosition=-1;
	
	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;
	
	@Override
	public void onProgress(int progress) {
		// we don't have to do something here.
	}
	
	@Override
	public void onLoadFinished(Loader<List<PriceAlert>> loader, List <PriceAlert> data) {
		showAlerts(loader, data);
	}

	/**
	 * Non-empty data shows the list with a new adapter. Null or empty data only shows the no-data
	 * text and leaves the list's visibility and adapter as they were.
	 */
	public void showAlerts(Loader<List<PriceAlert>> loader, List <PriceAlert> data) {
		this.alerts = data;
		if (data != null && data.size() > 0) {
			infoText.setVisibility(View.GONE);
			alertList.setVisibility(View.VISIBLE);
			// The adapter gets an array copy, so later changes to alerts reach the screen only
			// when a new adapter is built, as onResult does.
			adapter = new PriceAlertAdapter(this, alerts.toArray(new PriceAlert[alerts.size()]));
			alertList.setAdapter(adapter);
		} else {
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(getString(R.string.er_no_data));
		}
	}

	@Override
	public void onLoaderReset(Loader<List<PriceAlert>> loader) {
		
		
	}
	
	@Override
	public Loader<List<PriceAlert>> onCreateLoader(int id, Bundle args) {
		// The retrieving text stays until onLoadFinished shows either the list or the no-data
		// message.
		infoText.setVisibility(View.VISIBLE);
		infoText.setText(getString(R.string.retrieving_data));
		return new PriceAlertLoader(this, airdata.getToken(), airdata.getMemberId());
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_alert);
		
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		
		loaderCallbacks = this;
		infoText=(TextView)findViewById(R.id.paInfoText);
		alertList=(ListView)findViewById(R.id.paList);

		// A long press on a row then reaches onCreateContextMenu, with the row position in
		// AdapterContextMenuInfo.
		registerForContextMenu(alertList);
		
		//create loader to get data
		getLoaderManager().initLoader(405, null, this.loaderCallbacks);
		
		//get back lost data
		if (savedInstanceState!=null) {
			// Restores the pending row so that a delete finishing after a rotation removes the
			// right alert.
			deletePosition=savedInstanceState.getInt("deletePos", -1);
		}
		
		//add task fragment
		FragmentManager fm =  getFragmentManager();
		// Looks up the retained fragment by tag so a running delete outlives the activity; a new
		// fragment is added only when none exists yet.
		taskFragment = (TaskFragment) fm.findFragmentByTag("price_alert_list_fragment");
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (taskFragment == null) {    	
        	taskFragment = new TaskFragment();
        	fm.beginTransaction().add(taskFragment, "price_alert_list_fragment").commit();
        } 
        
        //check if there's a running task to re create the dialog
        if (taskFragment.isRunning()) {
        	// The recreated activity lost its old dialog, so a new one is shown for onResult to
        	// dismiss.
        	progressDialog = ProgressDialog.show(this, 
					"", 
					getString(R.string.please_wait), 
					true);
        }
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.price_alert, menu);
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
			case R.id.newAlertBtn :
				// Without a connection only a toast appears and no editor starts.
				if (airdata.isNetworkConnected()) {
					Intent intent = new Intent(PriceAlertActivity.this, NewPriceAlertActivity.class);
					startActivityForResult(intent,2);
				} else {
					Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				returnValue= super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId()==R.id.paList) {
			String []contextMenus = getResources().getStringArray(R.array.price_alert_list_array);
			for(int i = 0; i<contextMenus.length; i++){
				// Each item's id is its index in price_alert_list_array, so onContextItemSelected
				// treats 0 as edit and 1 as delete.
				menu.add(Menu.NONE, i, i, contextMenus[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		PriceAlert fareRule = alerts.get(info.position);
		
		switch (item.getItemId()) {
			case 0:
				Intent intent = new Intent(PriceAlertActivity.this, NewPriceAlertActivity.class);
				// The currency extra carries getCurrency, "from" carries getFrom and "to"
				// carries getTo.
				intent.putExtra("com.alsavo.airpaz.prefix.id", fareRule.getId());
				intent.putExtra("com.alsavo.airpaz.prefix.comparison", fareRule.getComparison());
				intent.putExtra("com.alsavo.airpaz.prefix.currency", fareRule.getCurrency());
				intent.putExtra("com.alsavo.airpaz.prefix.enddate", fareRule.getValidTo());
				intent.putExtra("com.alsavo.airpaz.prefix.endprice", fareRule.getMaxPrice());
				intent.putExtra("com.alsavo.airpaz.prefix.from", fareRule.getFrom());
				intent.putExtra("com.alsavo.airpaz.prefix.startdate", fareRule.getValidFrom());
				intent.putExtra("com.alsavo.airpaz.prefix.startprice", fareRule.getMinPrice());
				intent.putExtra("com.alsavo.airpaz.prefix.to", fareRule.getTo());
				// Opens the same editor used for new alerts, pre-filled from the extras;
				// onActivityResult ignores the request code and checks only RESULT_OK.
				startActivityForResult(intent,1);
				break;
			case 1:
				progressDialog = ProgressDialog.show(this, 
						"", 
						getString(R.string.please_wait), 
						true);
				// Set before startTask because performWork reads it from the task.
				deletePosition=info.position;
				taskFragment.startTask();
				break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from either editor clears the adapter and restarts loader 405, so the list
		// is fetched again rather than patched in place.
		if (resultCode==RESULT_OK) {
			//reset list
			alertList.setAdapter(null);
			//reload list
			getLoaderManager().restartLoader(405, null, this.loaderCallbacks);
		}
	}

	@Override
	public Integer performWork() {
		// Deletes the alert at deletePosition using the session token and member id. The returned
		// code decides what onResult does.
		return new PriceAlertApi().deletePriceAlert(airdata.getToken(), airdata.getMemberId(), alerts.get(deletePosition).getId());
	}

	@Override
	public void onResult(Integer result) {
		// The dialog is dismissed before the code is checked, so it closes on failure too.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only code 0 changes anything; any other code leaves the list as it was and shows no
		// message.
		switch (result) {
			case 0:
				Toast.makeText(PriceAlertActivity.this, getString(R.string.info_success_delete_price_alert), Toast.LENGTH_SHORT).show();
				// Removes by index. For example, deleting row 1 of 3 leaves 2 alerts, and the
				// adapter is rebuilt from them below.
				alerts.remove(deletePosition);
				
				// An empty list gets the same no-data screen that showAlerts shows for an empty
				// load.
				if (alerts.size()==0) {
					alertList.setVisibility(View.GONE);
					infoText.setVisibility(View.VISIBLE);
					infoText.setText(getString(R.string.er_no_data));
				} else {
					adapter = new PriceAlertAdapter(this, alerts.toArray(new PriceAlert[alerts.size()]));
					alertList.setAdapter(adapter);
				}
				
				break;
		}
	}
	
	@Override
	public void onCancelled() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog with the window; if a task is still running, onCreate shows a new one.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Written before super so it is in the bundle that gets saved.
		savedInstanceState.putInt("deletePos", deletePosition);
		super.onSaveInstanceState(savedInstanceState);
	}

}
