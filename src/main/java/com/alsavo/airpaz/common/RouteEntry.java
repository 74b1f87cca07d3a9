/*
 * Pairs a route key with the airline and active-days schedule kept by DailySchedule. The
 * constructor passes those two up unchanged and stores the key itself.
 */
package com.alsavo.airpaz.common;

/**
 * An airline's weekly schedule on one route of a search, keyed like "CGKDPS".
 */
public class RouteEntry extends DailySchedule {

	private String routeKey;

	public RouteEntry(String routeKey, String airline, String activeDays) {
		super(airline, activeDays);
		this.routeKey = routeKey;
	}
}
