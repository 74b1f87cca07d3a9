// Stand-in for an obfuscated action-bar activity base of an outside support library (ActionBarActivity): the platform Activity with its action bar.
package android.support.v7.app;

import android.app.Activity;

public class e extends Activity {
	private a bar;

	/* getSupportActionBar: the platform action bar behind the library's call forms */
	public a f() {
		if (bar == null) {
			bar = new a(this);
		}
		return bar;
	}
}
