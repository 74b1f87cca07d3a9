// Stand-in for the Parse push library's ParseAnalytics: records an app open from a push.
package com.parse;

import android.content.Intent;
import android.util.Log;

public final class ParseAnalytics {
	private ParseAnalytics() {
	}

	public static void trackAppOpened(Intent intent) {
		// Only logs, where Parse sends an app-opened analytics event.
		Log.i("ParseAnalytics", "app opened" + (intent != null ? " by push " + intent.getStringExtra("com.parse.Data") : ""));
	}
}
