/*
 * Starts the app. Loader 1 runs InitLoader, which is handed the SplashHandler so progress can
 * reach statusText while loading goes on. onLoadFinished turns the integer result into one of two
 * things: a post onto that handler that moves to the main screen, or a dialog whose only button
 * goes to SplashFinishOnClickListener.
 */
package com.alsavo.airpaz;

import android.app.AlertDialog;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.alsavo.airpaz.loader.InitLoader;

/**
 * Launcher. InitLoader fills the reference data while SplashHandler shows its progress; results 0
 * and 3 open MainActivity, 1 (update needed) and 2 (no reference data) show a dialog that closes the
 * app.
 */
public class SplashActivity extends ActionBarActivity implements LoaderCallbacks {
	/**
	 * Package-visible, so other classes in this package can reach the status text directly.
	 */
	TextView statusText;
	private SplashHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		statusText = (TextView) findViewById(R.id.splashStatus);
		handler = new SplashHandler(this);

		// initLoader reuses a running or finished loader after a configuration change, so
		// initialization is not started twice.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new InitLoader(this, handler);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		int result = (Integer) data;
		if (result == 0 || result == 3) {
			handler.post(new SplashToMainRunnable(this));
			return;
		}
		// With setCancelable(false), back cannot dismiss the dialog; the OK button is the only way
		// out.
		new AlertDialog.Builder(this)
				.setMessage(result == 1 ? R.string.er_update_needed : R.string.er_no_reference_data)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new SplashFinishOnClickListener(this))
				.show();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
}
