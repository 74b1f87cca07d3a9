/*
 * Asks PriceAlertApi for a member's alerts using the session token and member id, and maps each
 * JSON entry to a PriceAlert in array order.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.PriceAlertApi;
import com.alsavo.airpaz.common.PriceAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a member's price alerts as PriceAlert items and keeps them for redelivery on restart.
 */
public class PriceAlertLoader extends AsyncTaskLoader<List<PriceAlert>> {

	private String token;
	private int memberId;

	private List result;

	public PriceAlertLoader(Context context, String token, int memberId) {
		super(context);

		this.token = token;
		this.memberId = memberId;
	}

	/**
	 * Always returns a list. It is empty when the API gives no array.
	 */
	public List fetchAlerts() {
		PriceAlertApi api = new PriceAlertApi();		
		JSONArray array = api.getPriceAlerts(token, memberId);
		List alertList = new ArrayList();

		if (array != null) {
			try {
				JSONObject alertObject;
				// A missing or mistyped field in any entry ends the loop, keeping only the alerts
				// built before it. For example, if index 2 of 5 fails, the first two are returned.
				for (int i=0; i<array.length(); i++) {
					alertObject = array.getJSONObject(i);
					alertList.add(new PriceAlert(alertObject.getInt("PriceAlertID"),
						alertObject.getString("From"), alertObject.getString("To"),
						alertObject.getString("Operator"), alertObject.getString("Currency"),
						alertObject.getDouble("PriceStart"), alertObject.getDouble("PriceEnd"),
						alertObject.getString("DateStart"), alertObject.getString("DateEnd")
					));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return alertList;
	}

	/**
	 * Data arriving after a reset is dropped. Otherwise it is kept, and it is delivered right away
	 * only while the loader is started.
	 */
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
		return fetchAlerts();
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
