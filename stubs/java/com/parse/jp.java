// Stand-in for an obfuscated push receiver base of an outside push library (ParsePushBroadcastReceiver): an opened push goes to a(Context, Intent).
package com.parse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class jp extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.parse.push.intent.OPEN".equals(intent.getAction())) {
			a(context, intent);
		}
	}

	/* onPushOpen */
	protected void a(Context context, Intent intent) {
	}

	/* getActivity: the app's launcher activity */
	@SuppressWarnings("unchecked")
	protected Class<? extends Activity> d(Context context, Intent intent) {
		ComponentName launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
		try {
			return (Class<? extends Activity>) context.getClassLoader().loadClass(launcher.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
