/*
 * Declares the single hook that a host activity implements so the flight-info page can ask to be
 * filled.
 */
package com.alsavo.airpaz.fragment;

/**
 * Host callback of the itinerary's flight page: fills the page once its view exists.
 */
public interface ApiRequestCallback {
	public void updateHeaderPage();
}
