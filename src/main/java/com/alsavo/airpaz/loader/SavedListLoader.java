/*
 * Loads the saved passenger list for the current session through PassengerApi, keeps it and
 * redelivers it on restart.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.PassengerApi;
import com.alsavo.airpaz.common.Airdata;

import java.util.List;

public class SavedListLoader extends AsyncTaskLoader<List> {

	private List result;

	public SavedListLoader(Context context) {
		super(context);
	}
	
	public List fetchList() {
		// The token and member id are read from the application when the load runs, not when the
		// loader is built.
		Airdata appData = (Airdata)getContext().getApplicationContext();
		return new PassengerApi().getPassengers(appData.getToken(), 
										appData.getMemberId());
	}
	
	public void setResult(List data) {
		if (isReset()) {
			return;
		}
		result = data;
		
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(List data) {
		setResult(data);
	};

	@Override
	public List loadInBackground() {
		return fetchList();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		if (result != null) {
			setResult(result);
		}
		
		if (result == null) {
			forceLoad();
		}
	}
}
