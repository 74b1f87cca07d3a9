package com.alsavo.airpaz.ui;

/**
 * Supplies the indicator color for each tab position.
 */
public interface TabColorizer {

	/**
	 * @return return the color of the indicator used when {@code position} is
	 *         selected.
	 */
	int getColor(int position);
}
