/*
 * An immutable holder of an airline class and its weekly flags, read one character per day.
 */
package com.alsavo.airpaz.common;

/**
 * The days of the week an airline flies a route. activeDays holds seven '1' or '0' flags,
 * Monday first.
 */
public class DailySchedule {

	private String airlineClass;
	private String activeDays;

	public DailySchedule(String airlineClass, String activeDays) {
		this.airlineClass = airlineClass;
		this.activeDays = activeDays;
	}

	/**
	 * day is 0 for Monday to 6 for Sunday.
	 */
	public boolean operatesOn(int day) {
		// For "1010100", day 2 (Wednesday) is a flying day and day 1 is not. A day outside 0 to 6
		// throws.
		return activeDays.charAt(day) == '1';
	}

	public String getAirlineClass() {
		return airlineClass;
	}
}
