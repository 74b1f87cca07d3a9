package com.alsavo.airpaz.ui;

/**
 * Callback for a chosen index. The caller decides what the index refers to.
 */
public interface PositionListener {

	public void onPositionSelected(int index);
}
