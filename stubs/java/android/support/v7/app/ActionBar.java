// Stand-in for appcompat-v7's ActionBar, handing on to the platform action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Setters forward to the platform bar, doing nothing without one; appcompat's ActionBar is
 * abstract.
 */
public class ActionBar {
	private final Activity activity;

	ActionBar(Activity activity) {
		this.activity = activity;
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	public void setElevation(float elevation) {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setElevation(elevation);
		}
	}

	public void setTitle(CharSequence title) {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setTitle(title);
		}
	}

	public void setSubtitle(CharSequence subtitle) {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setSubtitle(subtitle);
		}
	}
}
