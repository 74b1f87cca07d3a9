package com.alsavo.airpaz.helper;

import java.util.Arrays;
import java.util.List;

/**
 * AirlineNames represents the names of the available airlines.
 */
public final class AirlineNames {
	/**
	 * Fixed-size list: set works, but add or remove throws UnsupportedOperationException.
	 */
	public final static List<String> airlineNames = Arrays.asList(
					"Airasia_Airway",
					"Jetstar",
					"Lion_Air",
					"Malindo_Air",
					"Scoot",
					"Tiger_Airway"
				);
}
