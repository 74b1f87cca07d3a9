package com.alsavo.airpaz.helper;

/**
 * TrackerType to determine which type of tracker to be used.
 */
public enum TrackerType {
	/**
	 * The only constant, so its ordinal is 0.
	 */
	APP_TRACKER
}
