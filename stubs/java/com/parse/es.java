// Stand-in for an obfuscated push analytics class of an outside push library (ParseAnalytics): records an app open from a push.
package com.parse;

import android.content.Intent;
import android.util.Log;

public final class es {
	private es() {
	}

	/* trackAppOpened */
	public static void a(Intent intent) {
		Log.i("ParseAnalytics", "app opened" + (intent != null ? " by push " + intent.getStringExtra("com.parse.Data") : ""));
	}
}
