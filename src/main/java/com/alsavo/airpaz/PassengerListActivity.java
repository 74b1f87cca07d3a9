/*
 * Lists the member's saved passengers and lets the user add, edit or delete them. Loader 408
 * fetches the list through SavedListLoader, and onContactsLoaded shows it or an empty message.
 * Adding and editing open ContactActivity, and any RESULT_OK return restarts the loader. Deletion
 * runs through a TaskFragment kept under a fixed tag. performWork calls the delete API with
 * deleteId, onResult reports the outcome and reloads on success, and a progress dialog covers the
 * wait, shown again after recreation while the task is running.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavo.airpaz.api.PassengerApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.loader.SavedListLoader;
import com.alsavo.airpaz.ui.ContactAdapter;

import java.util.List;

public class PassengerListActivity extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks, TaskCallback {

	private LoaderManager.LoaderCallbacks loaderCallbacks;
	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;
	private TextView emptyText;
	private ListView listView;
	private List contacts;
	private ContactAdapter contactAdapter;
	/**
	 * Id of the contact chosen for deletion. It is set before the task starts and saved across
	 * recreation, because performWork reads it.
	 */
	private int deleteId = -1;
	private Airdata airdata;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.passenger_list, menu);
		return true;
	}
	
	@Override
	public void onProgress(int progress) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.newPassengerBtn:
			if (this.airdata.isNetworkConnected()) {
				intent = new Intent(this, ContactActivity.class);
				intent.putExtra("com.alsavo.airpaz.prefix.type", 1);
				intent.putExtra("com.alsavo.airpaz.prefix.access", 1);
				// Access 1 with request code 2 opens an empty form; editing uses access 0, request
				// code 1 and the chosen contact.
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(this,
						getString(R.string.er_no_connection_found),
						Toast.LENGTH_SHORT).show();
			}
			break;
	    case android.R.id.home:
	    	this.finish();
	    	break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void onContactsLoaded(Loader loader, List contacts) {
		// The list is kept so context menu actions can find a contact by its list position.
		this.contacts = contacts;
		if (contacts != null && contacts.size() > 0) {
			this.emptyText.setVisibility(View.GONE);
			this.contactAdapter = new ContactAdapter(this, (Contact[]) contacts.toArray(new Contact[contacts.size()]));
			this.listView.setAdapter(this.contactAdapter);
		} else {
			// With no contacts the empty text stays visible, as onCreateLoader left it, and now
			// shows the no-data message.
			this.listView.setAdapter(null);
			this.emptyText.setText(getString(R.string.er_no_data));
		}
	}
	
	@Override
	public void onResult(Integer result) {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// 1 means deleted and triggers a reload, and 0 means failure; any other value only closes
		// the dialog.
		switch (result) {
		case 1:
			Toast.makeText(this, getString(R.string.info_success_delete_passenger),
					Toast.LENGTH_SHORT).show();
			getLoaderManager().restartLoader(408, null, this.loaderCallbacks);
			break;
		case 0:
			Toast.makeText(this, getString(R.string.er_failed_delete_passenger),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	@Override
	public Integer performWork() {
		// Deletes deleteId using the token and member id held by Airdata; the Integer it returns
		// is the value onResult switches on.
		return new PassengerApi().deletePassenger(this.airdata.getToken(),
				this.airdata.getMemberId(), this.deleteId);
	}

	@Override
	public void onCancelled() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes land here; any RESULT_OK clears the list and fetches it again.
		if (resultCode == RESULT_OK) {
			this.listView.setAdapter(null);
			getLoaderManager().restartLoader(408, null, this.loaderCallbacks);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu position indexes contacts directly, which matches the adapter built from the
		// same list.
		Contact curContact = (Contact) this.contacts.get(contextMenuInfo.position);
		Intent intent;
		switch (item.getItemId()) {
		// Item ids are the indexes of the passenger_list_array entries added in
		// onCreateContextMenu: 0 edits and 1 deletes.
		case 0:
			if (this.airdata.isNetworkConnected()) {
				intent = new Intent(this, ContactActivity.class);
				intent.putExtra("com.alsavo.airpaz.prefix.type", 1);
				intent.putExtra("com.alsavo.airpaz.prefix.access", 0);
				intent.putExtra("com.alsavo.airpaz.prefix.obj", curContact);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this,
						getString(R.string.er_no_connection_found),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			this.deleteId = curContact.getId();
			this.progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
			this.taskFragment.startTask();
			break;
		}
		return true;
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.plList) {
            String[] menuItems = getResources().getStringArray(R.array.passenger_list_array);
            // Each item's id and order are its index in the array, which onContextItemSelected
            // switches on.
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_passenger_list);
		
		this.airdata = (Airdata) getApplicationContext();
		this.airdata.initialize(this);
		this.loaderCallbacks = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setSubtitle(this.airdata.getEmail());
		
		if (savedInstanceState != null) {
			// Restored so a delete still running after recreation keeps its target.
			this.deleteId = savedInstanceState.getInt("deleteID");
		}

		this.emptyText = (TextView) findViewById(R.id.plInfoText);
		this.listView = (ListView) findViewById(R.id.plList);
        registerForContextMenu(this.listView);
		
		getLoaderManager().initLoader(408, null, this.loaderCallbacks);
		
		FragmentManager fm = getFragmentManager();
        // The task fragment is looked up by tag, so one created before recreation is reused
        // instead of adding a second.
        this.taskFragment = (TaskFragment) fm.findFragmentByTag("passenger_list_fragment");
        if (this.taskFragment == null) {
        	this.taskFragment = new TaskFragment();
            fm.beginTransaction().add(this.taskFragment, "passenger_list_fragment").commit();
        }
        
        // If a delete is still running, a new dialog covers it; onResult or onCancelled dismisses
        // it.
        if (this.taskFragment.isRunning()) {
        	this.progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        }
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Shows a loading message when loader 408 is created; onContactsLoaded later hides it or
		// replaces its text.
		this.emptyText.setVisibility(View.VISIBLE);
		this.emptyText.setText(getString(R.string.retrieving_data));
		return new SavedListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onContactsLoaded(loader, (List) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("deleteID", this.deleteId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate shows the dialog again while the delete still runs.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

}
