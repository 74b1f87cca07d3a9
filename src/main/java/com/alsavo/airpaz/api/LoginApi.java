/*
 * Signs a member in with email and password and returns the parsed reply, or null for an error or
 * empty reply. It also sends a device description built from the Android SDK level, device, model
 * and product.
 */
package com.alsavo.airpaz.api;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends BaseApi {
	public JSONObject login(String email, String password) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();

		params.put("email", email);
		params.put("pass", password);
		params.put("useragent", Build.VERSION.SDK_INT + " " + Build.DEVICE
				+ " " + Build.MODEL + " " + Build.PRODUCT);

		String response = post("login/authenticate", params);

		if (isError(response) || response.equals(""))
			return null;

		return new JSONObject(response);
	}
}
