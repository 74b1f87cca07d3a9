// Stand-in for an outside logging library's Logger, handing on to the platform log.
package com.vendor.logging;

import android.util.Log;

public final class Logger {
	private Logger() {
	}

	public static void log(String message) {
		Log.i("Logger", message);
	}
}
