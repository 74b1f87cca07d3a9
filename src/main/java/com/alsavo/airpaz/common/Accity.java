/*
 * Parses a city label into a city, its airport codes and a main code, and carries them through an
 * Android Parcel. The string constructor does the splitting, while writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Accity implements Parcelable {

	private String label;
	private String city;
	private String code;
	private String airports[];
	
	public static final Parcelable.Creator CREATOR = new AccityCreator(); //Creator<Accity>
	
	Accity(Parcel source) {
		airports = new String[10];
		label = source.readString();
		city = source.readString();
		code = source.readString();
		// The count written before the array sizes it, so readStringArray fills an array whose
		// length matches what was written.
		airports = new String[source.readInt()];
		source.readStringArray(airports);
	}
	
	public Accity(String label) {
		airports = new String[10];
		this.label = "";
		city = "";
		
		this.code = "";
		
		// A null label leaves every text field empty and airports as ten null slots.
		if (label != null) {		
			this.label = label;
		
			// Format: "city - airport | airport ... [- code]"
			String[] data = label.split(" - ");
			
			city = data[0];
			airports = data[1].split(" \\| ");
			
			// The label needs at least one " - " or data[1] throws; without a third part the first
			// airport becomes the code, so "City - AAA | BBB" gives code AAA.
			if (data.length == 3) {
				code = data[2];
			} else {
				code = airports[0];
			}
		}
	}

	public String getLabel() {
		return label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String[] getAirports() {
		return airports;
	}
	
	public String getCity() {
		return city;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(city);
		dest.writeString(code);
		dest.writeInt(airports.length);
		dest.writeStringArray(airports);
	}
	
}
