/*
 * Fetches the raw profile JSON through ProfileApi, keeps it and redelivers it on restart.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.ProfileApi;

import org.json.JSONObject;

/**
 * Loads the profile JSON for a session token and member id without parsing it.
 */
public class RawJsonLoader extends AsyncTaskLoader<JSONObject> {

	private JSONObject result;
	
	private String token;
	private int memberId;
	
	public RawJsonLoader(Context context, String token, int memberId) {
		super(context);
		
		this.token = token;
		this.memberId = memberId;
	}

	/**
	 * A null response leaves result null, so every later start issues a new request.
	 */
	public JSONObject fetchJson() {
		return new ProfileApi().getProfile(token, memberId);
	}
	
	/**
	 * Data arriving after a reset is dropped. Otherwise it is kept, and it is delivered right away
	 * only while the loader is started.
	 */
	public void setResult(JSONObject rs) {
		if (isReset()) {
			return;
		}
		result = rs;
		
		if (isStarted()) {
			super.deliverResult(rs);
		}
	}
	
	@Override
	public void deliverResult(JSONObject data) {
		setResult(data);
	};

	@Override
	public JSONObject loadInBackground() {
		return fetchJson();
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
