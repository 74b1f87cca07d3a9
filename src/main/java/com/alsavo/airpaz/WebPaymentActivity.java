/*
 * Hosts a WebView for a payment page. onCreate sets the result first, then enables JavaScript and
 * loads the url extra through PaymentWebViewClient, which is given this activity so it can use
 * progressMenuItem. The menu is inflated separately in onCreateOptionsMenu, and that is where the
 * field gets its value.
 */
package com.alsavo.airpaz;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Shows a booking's payment page (extras "url" and "airpazcode"). However it is left, it returns
 * RESULT_OK, so the itinerary reloads the booking.
 */
public class WebPaymentActivity extends ActionBarActivity {
	/**
	 * Action-bar spinner that PaymentWebViewClient shows while a page loads; null until the menu
	 * exists.
	 */
	MenuItem progressMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_payment);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		// The code extra must be present, because its upper-cased text becomes the title.
		getSupportActionBar().setTitle(getIntent().getStringExtra("airpazcode").toUpperCase(Locale.getDefault()));

		// Called at once, so the result is already set whichever way the screen closes: up, back
		// or after payment.
		setResult(RESULT_OK);

		WebView webView = (WebView) findViewById(R.id.paymentWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PaymentWebViewClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_payment, menu);
		// Kept so PaymentWebViewClient can show and hide the spinner item.
		progressMenuItem = menu.findItem(R.id.web_progress);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
