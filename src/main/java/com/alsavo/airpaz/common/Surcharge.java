/*
 * Holds a surcharge type and amount. The amount string is parsed with Double.valueOf, so
 * non-numeric text throws NumberFormatException.
 */
package com.alsavo.airpaz.common;

import java.math.BigDecimal;

public class Surcharge {

	private String type;
	private BigDecimal amount;
	
	public Surcharge(String type, String amount) {
		this.type = type;
		this.amount = BigDecimal.valueOf(Double.valueOf(amount));
	}

	public String getType() {
		return type;
	}

	public BigDecimal getAmount() {
		return amount;
	}
	
	
}
