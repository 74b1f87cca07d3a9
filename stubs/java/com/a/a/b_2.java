// Stand-in for an obfuscated crash reporter's log call of an outside library (Crashlytics.log), handing on to the platform log.
package com.a.a;

import android.util.Log;

public final class b_2 {
	private b_2() {
	}

	/* log */
	public static void a(String message) {
		Log.w("CrashLog", message);
	}
}
