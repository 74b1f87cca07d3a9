// Stand-in for the Parse push library's ParseInstallation: the current installation's values.
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class ParseInstallation {
	private static ParseInstallation current;
	private final Map<String, Object> values = new HashMap<String, Object>();

	private ParseInstallation() {
	}

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation();
		}
		return current;
	}

	public synchronized void put(String key, Object value) {
		// Accepts a null key or value, where Parse's put throws IllegalArgumentException.
		values.put(key, value);
	}

	/* no push server here, the saved values are logged */
	public synchronized void saveInBackground() {
		Log.i("ParseInstallation", "save " + values);
	}
}
