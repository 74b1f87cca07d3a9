package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.ProfileApi;

import org.json.JSONObject;

/**
 * Loads the profile JSON for a member key and request type without parsing it.
 */
public class RawJsonLoader extends AsyncTaskLoader<JSONObject> {

	private JSONObject result;
	
	private String memberKey;
	private int requestType;
	
	public RawJsonLoader(Context context, String memberKey, int requestType) {
		super(context);
		
		this.memberKey = memberKey;
		this.requestType = requestType;
	}

	public JSONObject fetchJson() {
		return new ProfileApi().getProfile(memberKey, requestType);
	}
	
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
		
		// A null response is delivered but leaves nothing kept, so every later start fetches
		// again.
		if (result == null) {
			forceLoad();
		}
	}
}
