/*
 * Holds one baggage option: either a named, priced choice, or one parsed from a "segment#code"
 * note and tied to a passenger, plus any detail lines added later. Adding a detail marks the
 * option as non-standard. The option travels through an Android Parcel, so the Parcel constructor
 * and writeToParcel must list the fields in the same order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Baggage implements Parcelable {

	private String code = "";
	private String segment = "";
	private String note = "";
	private String group = "";
	/**
	 * Stays -1 unless a note constructor sets it.
	 */
	private int passengerIndex = -1;
	/**
	 * True until addDetail is called.
	 */
	private boolean standard = true;
	
	private String name = "";
	private double price = 0;
	
	private List<BaggageDetail> details = new ArrayList<BaggageDetail>();
	
	public Baggage(String name, double price) {
		this.name = name;
		this.price = price;
	}
	
	public Baggage(String note, int passengerIndex) {
		setNote(note);
		
		// The note must contain a "#": "2#BAG20" gives segment "2" and code "BAG20", and with no
		// "#" data[1] throws.
		String[] data = note.split("#");
		segment = data[0]; code = data[1];
		
		this.passengerIndex = passengerIndex;
	}
	
	public Baggage(String note, int passengerIndex, String group) {
		setNote(note);
		
		String[] data = note.split("#");
		segment = data[0]; code = data[1];
		
		this.passengerIndex = passengerIndex;
		
		this.group = group;
	}
	
	public String getName() {
		return name;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void addDetail(String code, String segment, String description, double origPrice, double price) {
		standard = false;
		
		// BigDecimal.valueOf goes through the double's shortest string form, so 0.1 becomes
		// exactly 0.1 rather than its binary expansion.
		details.add(new BaggageDetail(code, segment, description, BigDecimal.valueOf(origPrice), BigDecimal.valueOf(price)));
	}
	
	public double getPrice() {
		return price;
	}
	
	public int getPassengerIndex() {
		return passengerIndex;
	}
	
	public int getSegmentIndex() {
		return passengerIndex;
	}
	
	public List<BaggageDetail> getDetails() {
		return details;
	}
	
	public Baggage(Parcel source) {
		code = source.readString();
		segment = source.readString();
		note = source.readString();
		group = source.readString();
		name = source.readString();
		passengerIndex = source.readInt();
		standard = source.readByte() != 0;
		price = source.readDouble();
		// Appends to the list already created by the field initializer.
		source.readTypedList(details, BaggageDetail.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getFreeBaggage() {
		return group;
	}
	
	public String getNote() {
		return note;
	}
	
	public boolean isStandard() {
		return standard;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(code);
		dest.writeString(segment);
		dest.writeString(note);
		dest.writeString(group);
		dest.writeString(name);
		dest.writeInt(passengerIndex);
		dest.writeByte((byte) (standard ? 1 : 0));
		dest.writeDouble(price);
		dest.writeTypedList(details);
	}

	public static final Parcelable.Creator CREATOR = new BaggageCreator();
	
}
