package com.alsavo.airpaz.common;

/**
 * A currency of the rate list, in the form the price formatter reads from Passenger: the code as
 * id, the symbol as first name, the symbol after the amount as adult, the thousands separator as
 * last name, the decimal separator as phone, the decimal places as age and the name as
 * nationality.
 */
public class Currency extends Passenger {

	public Currency(String code, String symbol, boolean symbolAfter, String thousandSeparator,
			String decimalSeparator, int decimals, String name) {
		super(code, symbol, symbolAfter, thousandSeparator, decimalSeparator, decimals, name);
	}
}
