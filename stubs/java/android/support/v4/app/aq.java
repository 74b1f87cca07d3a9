// Stand-in for an obfuscated up-navigation helper of an outside support library (NavUtils), handing on to support-v4's NavUtils.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class aq {
	private aq() {
	}

	/* getParentActivityIntent */
	public static Intent a(Activity activity) {
		return NavUtils.getParentActivityIntent(activity);
	}

	/* shouldUpRecreateTask */
	public static boolean a(Activity activity, Intent upIntent) {
		return NavUtils.shouldUpRecreateTask(activity, upIntent);
	}

	/* navigateUpTo */
	public static void b(Activity activity, Intent upIntent) {
		NavUtils.navigateUpTo(activity, upIntent);
	}
}
