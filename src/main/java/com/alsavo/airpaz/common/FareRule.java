package com.alsavo.airpaz.common;

public class FareRule {

	private String code, description, type, value;
	/**
	 * Seven passenger-page field flags for each passenger type (adult, child, infant), all false
	 * until the constructor sets them.
	 */
	private boolean[][] domesticFields = { 
			{ false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false }, 
			{ false, false, false, false, false, false, false } 
	};

	private boolean[][] internationalFields = { 
			{ false, false, false, false, false, false, false },
			{ false, false, false, false, false, false, false }, 
			{ false, false, false, false, false, false, false } 
	};

	public FareRule(
			String code, 
			String description, 
			String type, 
			String value, 
			String domesticAdult, 
			String domesticChild,
			String domesticInfant, 
			String internationalAdult, 
			String internationalChild, 
			String internationalInfant 
	) {
		this.code = code;
		this.description = description;
		this.type = type;
		this.value = value;

		// Each flag string needs at least seven characters or charAt throws. Only '1' sets a flag,
		// e.g. "1000001" sets positions 0 and 6.
		for (int i = 0; i < 7; i++) {
			if (domesticAdult.charAt(i) == '1')
				this.domesticFields[0][i] = true;
			if (domesticChild.charAt(i) == '1')
				this.domesticFields[1][i] = true;
			if (domesticInfant.charAt(i) == '1')
				this.domesticFields[2][i] = true;

			if (internationalAdult.charAt(i) == '1')
				this.internationalFields[0][i] = true;
			if (internationalChild.charAt(i) == '1')
				this.internationalFields[1][i] = true;
			if (internationalInfant.charAt(i) == '1')
				this.internationalFields[2][i] = true;
		}

	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * True if either requested set has the flag. passengerType must be 0 to 2 and field 0 to 6.
	 */
	public boolean isAvailable(boolean domestic, boolean international, int passengerType,
			int field) {
		return (domestic && domesticFields[passengerType][field]) ||
				(international && internationalFields[passengerType][field]);
	}

	public String getValue() {
		return this.value;
	}
}
