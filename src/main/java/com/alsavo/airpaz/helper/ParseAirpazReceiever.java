/*
 * Turns an opened Parse push into a back stack of activities. The payload under com.parse.Data is
 * parsed as JSON, and its ntype picks the target screen. A pricealert opens a one-way search for
 * one adult, using the route and date in its nested price object. An itinerary opens the booking
 * named by its nested airpazcode and email. Any other type, a missing nested object or any JSON
 * error opens SplashActivity instead.
 */
package com.alsavo.airpaz.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.alsavo.airpaz.ItineraryActivity;
import com.alsavo.airpaz.ResultActivity;
import com.alsavo.airpaz.SplashActivity;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ParseAirpazReceiever handles an opened push notification from Parse
 * and starts ResultActivity or ItineraryActivity with the extras it carries,
 * falling back to SplashActivity.
 */
public class ParseAirpazReceiever extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		ParseAnalytics.trackAppOpened(intent);
		
		// Get the extra from intent
		String jString = intent.getStringExtra("com.parse.Data");
		Intent i = null;
		
		try {
			JSONObject json = new JSONObject(jString);
			if (json != null) {
				
				String ntype = json.optString("ntype");
				if (ntype != null) {
					if (ntype.equals("pricealert")) {
						// optString gives an empty string when the key is absent, so a pricealert
						// without a price entry is skipped; the nested value is itself a JSON
						// string and is parsed again below.
						if (!json.optString("price").equals("")) {
							
							JSONObject pobj = new JSONObject(json.getString("price"));
							if (pobj != null) {
								// The result screen takes arrays of codes, so each single code is
								// wrapped in a one-element array.
								String fromCode[] = { pobj.getString("fromcode") };
								String toCode[] = { pobj.getString("tocode") };
								
								i = new Intent(context, ResultActivity.class);
								i.putExtra("com.alsavo.airpaz.prefix.triptype", "one-way");
								i.putExtra("com.alsavo.airpaz.prefix.fromName", pobj.getString("fromname"));
								i.putExtra("com.alsavo.airpaz.prefix.toName", pobj.getString("toname"));
								i.putExtra("com.alsavo.airpaz.prefix.fromCode", fromCode);
								i.putExtra("com.alsavo.airpaz.prefix.toCode", toCode);
								i.putExtra("com.alsavo.airpaz.prefix.dptdate", pobj.getString("date"));
								// The return date repeats the departure date because the trip is
								// one-way.
								i.putExtra("com.alsavo.airpaz.prefix.rtndate", pobj.getString("date"));
								i.putExtra("com.alsavo.airpaz.prefix.adult", 1);
								i.putExtra("com.alsavo.airpaz.prefix.child", 0);
								i.putExtra("com.alsavo.airpaz.prefix.infant", 0);
							}
						}
					} else if (ntype.equals("itinerary")) {
						if (!json.optString("itinerary").equals("")) {
							
							JSONObject iobj = new JSONObject(json.getString("itinerary"));
							if (iobj != null) {
								i = new Intent(context, ItineraryActivity.class);
								i.putExtra("com.alsavo.airpaz.prefix.airpazcode", iobj.getString("airpazcode"));
								i.putExtra("com.alsavo.airpaz.prefix.email", iobj.getString("email"));
							}
						}
					}
				}
			}
			
			if (i == null) {
				i = new Intent(context, SplashActivity.class);
			}
			
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// The parent activities declared for the class returned by getActivity are placed
			// beneath the chosen intent, so Back leads through the app's screens.
			stackBuilder.addParentStack(getActivity(context, intent));
			stackBuilder.addNextIntent(i);
			stackBuilder.startActivities();
		} catch (JSONException e) {
			// getString throws on a missing field, so a payload that lacks a required key also
			// ends on the splash screen.
			i = new Intent(context, SplashActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(getActivity(context, intent));
			stackBuilder.addNextIntent(i);
			stackBuilder.startActivities();
		}
	}
}
