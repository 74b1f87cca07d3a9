/*
 * Callbacks the host activity provides to ResultFragment for selection and search requests.
 */
package com.alsavo.airpaz.fragment;

import android.view.View;

public interface ResultFragmentListener {

	void onFlightSelected(String key);
	void onRequestSearch();
	void onCancelled(View v);
	
}
