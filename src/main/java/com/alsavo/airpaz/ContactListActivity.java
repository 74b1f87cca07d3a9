/*
 * Lists airdata's member's contacts and lets the user add, edit or delete them. Contacts come from
 * a ListDataLoader into a ContactArrayAdapter. The options menu opens ContactActivity to add a
 * contact; the context menu opens it to edit one or starts a delete. Delete runs through a
 * retained TaskFragment whose performWork calls CustomerApi with deleteId. Both a successful
 * delete and a RESULT_OK from ContactActivity restart the loader so the list reloads.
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

import com.alsavo.airpaz.api.CustomerApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.loader.ListDataLoader;
import com.alsavo.airpaz.ui.ContactArrayAdapter;

import java.util.List;

public class ContactListActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks, TaskCallback {
	private ProgressDialog progressDialog;
	private TextView infoText;
	private ListView listView;

	private ContactArrayAdapter adapter;
	private List contacts;
	private LoaderManager.LoaderCallbacks loaderCallbacks;

	private TaskFragment taskFragment;
	/**
	 * Id of the contact to delete. It is set before the task starts and saved in
	 * onSaveInstanceState so performWork still has it after recreation.
	 */
	private int deleteId = -1;

	private Airdata airdata;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_list, menu);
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
			// Opens ContactActivity as a new customer (type 0, access 1); onActivityResult ignores
			// the request code and reacts only to the result code.
			case R.id.newContactBtn:
				if (airdata.isNetworkConnected()) {
					Intent intent = new Intent(this, ContactActivity.class);
					intent.putExtra("com.alsavo.airpaz.prefix.type", 0);
					intent.putExtra("com.alsavo.airpaz.prefix.access", 1);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT)
						.show();
				}
				action = true;
				break;
			default:
				action = super.onOptionsItemSelected(item);
				break;
		}
		return action;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		loaderCallbacks = this;
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setSubtitle(airdata.getEmail());

		if (savedInstanceState != null) {
			deleteId = savedInstanceState.getInt("deleteID");
		}

		infoText = (TextView) findViewById(R.id.clInfoText);
		listView = (ListView) findViewById(R.id.clList);
		// A long press on the list builds its menu in onCreateContextMenu.
		registerForContextMenu(listView);
		// Loading starts immediately; onCreateLoader shows the retrieving message until
		// showContacts hides or replaces it.
		getLoaderManager().initLoader(407, null, loaderCallbacks);

		// Setup task
		FragmentManager fm = getFragmentManager();
		taskFragment = (TaskFragment) fm.findFragmentByTag("contact_list_fragment");

		// If the Fragment is non-null, then it is being retained
		// over a configuration change.
		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "contact_list_fragment").commit();
		}

		if (taskFragment.isRunning()) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (view.getId() == R.id.clList) {
			String[] menuItems = getResources().getStringArray(R.array.contact_list_array);
			for (int i = 0; i < menuItems.length; i++) {
				// Each item's id is its array index; onContextItemSelected treats 0 as edit and 1
				// as delete.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes contacts, which is in the same order the adapter was built from.
		Contact contact = (Contact) contacts.get(info.position);
		switch (item.getItemId()) {
			case 0:
				if (airdata.isNetworkConnected()) {
					Intent intent = new Intent(this, ContactActivity.class);
					intent.putExtra("com.alsavo.airpaz.prefix.type", 0);
					intent.putExtra("com.alsavo.airpaz.prefix.access", 0);
					intent.putExtra("com.alsavo.airpaz.prefix.obj", contact);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT)
						.show();
				}
				break;
			case 1:
				deleteId = contact.getId();
				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
				// deleteId is assigned before the task starts so performWork reads the chosen
				// contact.
				taskFragment.startTask();
				break;
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("deleteID", deleteId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		infoText.setVisibility(View.VISIBLE);
		infoText.setText(getString(R.string.retrieving_data));
		return new ListDataLoader(this);
	}

	@Override
	public void onLoadFinished(Loader loader, Object object) {
		showContacts(loader, (List) object);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	public void showContacts(Loader loader, List contacts) {
		this.contacts = contacts;
		if (contacts != null && contacts.size() > 0) {
			infoText.setVisibility(View.GONE);
			// Contacts are copied into an array, in list order, for the adapter.
			adapter = new ContactArrayAdapter(this, (Contact[]) contacts.toArray(new Contact[contacts
				.size()]));
			listView.setAdapter(adapter);
		} else {
			// Clearing the adapter and showing er_no_data covers both a null and an empty result.
			listView.setAdapter(null);
			infoText.setText(getString(R.string.er_no_data));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			// The list is cleared before reloading so old rows don't show; restartLoader drops the
			// previous load and calls onCreateLoader again.
			listView.setAdapter(null);
			getLoaderManager().restartLoader(407, null, loaderCallbacks);
		}
	}

	@Override
	public void onProgress(int percent) {
		// Ignores
	}

	@Override
	public void onResult(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Notify the result!
		switch (result) {
			case 0:
				Toast.makeText(this, getString(R.string.er_failed_delete_contact), Toast.LENGTH_SHORT)
					.show();
				break;
			case 1:
				Toast.makeText(this, getString(R.string.info_success_delete_contact), Toast.LENGTH_SHORT)
					.show();
				// Only a successful delete reloads the list; a failure leaves the current rows in
				// place.
				getLoaderManager().restartLoader(407, null, loaderCallbacks);
				break;
		}
	}

	@Override
	public Integer performWork() {
		CustomerApi customerApi = new CustomerApi();
		// Sends whatever deleteId holds; it stays -1 if no delete was ever chosen.
		return customerApi.deleteCustomer(airdata.getToken(), airdata.getMemberId(), deleteId);
	}

	@Override
	public void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate shows the dialog again while the delete still runs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
