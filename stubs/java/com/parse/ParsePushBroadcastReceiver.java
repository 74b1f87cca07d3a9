// Stand-in for the Parse push library's ParsePushBroadcastReceiver: an opened push goes to onPushOpen(Context, Intent).
package com.parse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.parse.push.intent.OPEN".equals(intent.getAction())) {
			onPushOpen(context, intent);
		}
	}

	/**
	 * Does nothing here, whereas Parse's default records the open and starts the activity that
	 * getActivity returns.
	 */
	protected void onPushOpen(Context context, Intent intent) {
	}

	/* the app's launcher activity */
	@SuppressWarnings("unchecked")
	protected Class<? extends Activity> getActivity(Context context, Intent intent) {
		ComponentName launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
		try {
			return (Class<? extends Activity>) context.getClassLoader().loadClass(launcher.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
