// Stand-in for the obfuscated action bar of an outside support library (ActionBar), handing on to the platform action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class a {
	private final Activity activity;

	a(Activity activity) {
		this.activity = activity;
	}

	/* setDisplayHomeAsUpEnabled */
	public void a(boolean enabled) {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	/* setElevation */
	public void a(float elevation) {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setElevation(elevation);
		}
	}

	/* setTitle */
	public void a(CharSequence title) {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setTitle(title);
		}
	}

	/* setSubtitle */
	public void b(CharSequence subtitle) {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setSubtitle(subtitle);
		}
	}
}
