/*
 * Callback the host implements; fires once the summary views are ready.
 */
package com.alsavo.airpaz.fragment;

public interface SelectedFragmentListener {
	public void onSelectionReady();
}
