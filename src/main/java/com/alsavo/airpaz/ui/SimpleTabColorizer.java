package com.alsavo.airpaz.ui;

/**
 * Default implementation of {@link TabColorizer} using an array of
 * colors.
 */
class SimpleTabColorizer implements TabColorizer {
	private int[] colors;

	@Override
	public final int getColor(int position) {
		// Wraps around: with 3 colors, tab 4 gets color 1. colors must be non-empty and position
		// non-negative.
		return colors[position % colors.length];
	}

	/**
	 * @param colors set the tab indicator colors. Will be used in a repeating pattern
	 * if you have more tabs than colors you provide here.
	 */
	void setColors(int... colors) {
		// Stores the caller's array itself, not a copy.
		this.colors = colors;
	}
}
