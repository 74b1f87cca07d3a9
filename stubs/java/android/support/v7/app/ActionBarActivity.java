// Stand-in for appcompat-v7's ActionBarActivity: the platform Activity with its action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
	private ActionBar bar;

	/* the platform action bar behind the library's ActionBar */
	public ActionBar getSupportActionBar() {
		// Never null here, unlike appcompat without an action bar.
		if (bar == null) {
			bar = new ActionBar(this);
		}
		return bar;
	}
}
