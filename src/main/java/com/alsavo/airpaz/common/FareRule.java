package com.alsavo.airpaz.common;

public class FareRule {

	private String code, description, type, value;
	/**
	 * Three rows of seven day flags, all false until the constructor sets them.
	 */
	private boolean[][] primaryDays = { 
			{ false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false }, 
			{ false, false, false, false, false, false, false } 
	};

	private boolean[][] secondaryDays = { 
			{ false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false }, 
			{ false, false, false, false, false, false, false } 
	};

	public FareRule(
			String code, 
			String description, 
			String type, 
			String value, 
			String pDays1, 
			String pDays2,
			String pDays3, 
			String sDays1, 
			String sDays2, 
			String sDays3 
	) {
		this.code = code;
		this.description = description;
		this.type = type;
		this.value = value;

		// Each day string needs at least seven characters or charAt throws. Only '1' sets a flag,
		// e.g. "1000001" sets positions 0 and 6.
		for (int i = 0; i < 7; i++) {
			if (pDays1.charAt(i) == '1')
				this.primaryDays[0][i] = true;
			if (pDays2.charAt(i) == '1')
				this.primaryDays[1][i] = true;
			if (pDays3.charAt(i) == '1')
				this.primaryDays[2][i] = true;

			if (sDays1.charAt(i) == '1')
				this.secondaryDays[0][i] = true;
			if (sDays2.charAt(i) == '1')
				this.secondaryDays[1][i] = true;
			if (sDays3.charAt(i) == '1')
				this.secondaryDays[2][i] = true;
		}

	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * True if either requested set has the flag. row must be 0 to 2 and index 0 to 6.
	 */
	public boolean isAvailable(boolean primary, boolean secondary, int row,
			int index) {
		return (primary && primaryDays[row][index]) ||
				(secondary && secondaryDays[row][index]);
	}

	public String getValue() {
		return this.value;
	}
}
