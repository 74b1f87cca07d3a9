// Stand-in for the Crashlytics crash reporter's log call, handing on to the platform log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
	private Crashlytics() {
	}

	public static void log(String message) {
		// Only logcat; nothing is reported.
		Log.w("CrashLog", message);
	}
}
