// Stand-in for an obfuscated installation object of an outside push library (ParseInstallation): the current installation's values.
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class gi {
	private static gi current;
	private final Map<String, Object> values = new HashMap<String, Object>();

	private gi() {
	}

	/* getCurrentInstallation */
	public static synchronized gi c() {
		if (current == null) {
			current = new gi();
		}
		return current;
	}

	/* put */
	public synchronized void a(String key, Object value) {
		values.put(key, value);
	}

	/* saveInBackground: no push server here, the saved values are logged */
	public synchronized void B() {
		Log.i("ParseInstallation", "save " + values);
	}
}
