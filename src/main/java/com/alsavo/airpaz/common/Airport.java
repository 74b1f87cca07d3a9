/*
 * Carries an airport between components as a Parcelable. It is built empty and filled through
 * setters from a table row, or built from a code alone, and is written to and read from parcels in
 * one fixed field order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An airport: a row of tbairport, or only a code where a search names it.
 */
public class Airport implements Parcelable {

	/**
	 * Starts as "" so that an Airport made with no code returns an empty code rather than null.
	 */
	private String code = "";
	private int timezone;
	private String cityName, chineseName, latitude, longitude, currency, country, shortName;

	/**
	 * A raw creator, through which the platform rebuilds Airport values from parcels using the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new AirportCreator();

	public Airport() {
	}

	/**
	 * Only the code is set; the names, country and coordinates stay null and the timezone stays 0.
	 */
	public Airport(String code) {
		this.code = code;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	Airport(Parcel source) {
		// A new field must be added at the same place here and in writeToParcel, or every later
		// field is read from the wrong slot.
		code = source.readString();
		timezone = source.readInt();
		cityName = source.readString();
		chineseName = source.readString();
		latitude = source.readString();
		longitude = source.readString();
		currency = source.readString();
		country = source.readString();
		shortName = source.readString();
	}

	public String getCode() {
		return code;
	}

	/** The code, as the flight cards show it. */
	public String getDestinationAirport() {
		return code;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAirportName() {
		return shortName;
	}

	public String getName() {
		return shortName;
	}

	public String getCountryCode() {
		return country;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeInt(timezone);
		dest.writeString(cityName);
		dest.writeString(chineseName);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(currency);
		dest.writeString(country);
		dest.writeString(shortName);
	}
}
