/*
 * An immutable entry of the country list that Airdata builds from the bundled file. getPhoneCode
 * and getDialCode both return the same dial code.
 */
package com.alsavo.airpaz.common;

/**
 * A country of the country list: its ISO code, name and telephone dial code.
 */
public class CityInfo {

	private String code;
	private String name;
	private int phoneCode;

	public CityInfo(String code, String name, int phoneCode) {
		this.code = code;
		this.name = name;
		this.phoneCode = phoneCode;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getPhoneCode() {
		return phoneCode;
	}

	public int getDialCode() {
		return phoneCode;
	}
}
