package com.alsavo.airpaz.common;

/**
 * Holds one currency's display format, read by the price formatter, with no setters. decimals is
 * a boxed Integer returned as given, so a null passed in comes back null and fails if unboxed.
 */
public class Passenger {

	private String code;
	private String symbol;
	private boolean symbolAfter;
	private String thousandSeparator;
	private String decimalSeparator;
	private Integer decimals;
	private String name;

	public Passenger(
			String code, 
			String symbol, 
			boolean symbolAfter,
			String thousandSeparator, 
			String decimalSeparator, 
			Integer decimals, 
			String name
	) {
		this.code = code;
		this.symbol = symbol;
		this.symbolAfter = symbolAfter;
		this.thousandSeparator = thousandSeparator;
		this.decimalSeparator = decimalSeparator;
		this.decimals = decimals;
		this.name = name;
	}

	public String getCode() {
		return this.code;
	}

	public String getDecimalSeparator() {
		return this.decimalSeparator;
	}

	public String getName() {
		return this.name;
	}

	public Integer getDecimals() {
		return this.decimals;
	}

	public int getDecimalPos() {
		return this.decimals.intValue();
	}

	public boolean isSymbolAfter() {
		return this.symbolAfter;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public String getThousandSeparator() {
		return this.thousandSeparator;
	}
}
