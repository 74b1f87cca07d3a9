/*
 * Refreshes the stored member profile on a background thread. doInBackground delegates to
 * loadProfile, which reads Token and Mmid from SettingTable, asks ProfileApi for the profile and
 * saves Mobile, Fullname and Email when one comes back. It then copies the stored values into the
 * shared Airdata.
 */
package com.alsavo.airpaz.common;

import android.os.AsyncTask;

import com.alsavo.airpaz.api.ProfileApi;
import com.alsavo.airpaz.database.SettingTable;

import org.json.JSONObject;

class UserProfileTask extends AsyncTask<Integer, Void, Void> {

	final Airdata airdata;
	
    UserProfileTask(Airdata a) {
		airdata = a;
	}

	protected Void loadProfile(Integer... ids) {
		ProfileApi profileApi = new ProfileApi();
		SettingTable settings = new SettingTable(airdata);
		// A non-numeric Mmid setting makes Integer.parseInt throw NumberFormatException before the
		// request is made.
		JSONObject profileObject = profileApi.getProfile(settings.getSetting("Token"),
				Integer.parseInt(settings.getSetting("Mmid")));
		if (profileObject != null) {
			settings.saveSettingWithFlag("Mobile",
					profileObject.optString("MmMobile"), false);
			settings.saveSetting("Fullname",
					profileObject.optString("MmFirstName")
							+ " "
							+ profileObject.optString("MmLastName"));
			settings.saveSetting("Email", profileObject.optString("MmEmail"));
		}

		// This also runs when no profile came back, so Airdata then receives the values stored
		// earlier.
		airdata.setEmail(settings.getSetting("Email"));
		airdata.setFullName(settings.getSetting("Fullname"));

		airdata.syncUserProfile(airdata.email, airdata.userId + "",
				settings.getSetting("Mobile"));
		return null;
	}

	@Override
	protected Void doInBackground(Integer... ids) {
		return loadProfile(ids);
	}
    
    
}
