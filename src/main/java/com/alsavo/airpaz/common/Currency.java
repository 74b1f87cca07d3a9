/*
 * Adds no state of its own: every constructor argument goes straight to Passenger, so rate-list
 * entries can be used wherever a Passenger is expected.
 */
package com.alsavo.airpaz.common;

/**
 * A currency of the rate list, in the form the price formatter reads from Passenger.
 */
public class Currency extends Passenger {

	public Currency(String code, String symbol, boolean symbolAfter, String thousandSeparator,
			String decimalSeparator, int decimals, String name) {
		super(code, symbol, symbolAfter, thousandSeparator, decimalSeparator, decimals, name);
	}
}
