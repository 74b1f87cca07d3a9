package com.alsavo.airpaz.ui;

/**
 * Callback for a vertical scroll position.
 */
public interface PositionListener {

	public void onScrollYChanged(int scrollY);
}
