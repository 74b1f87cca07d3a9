/*
 * Groups a booking's contacts, passengers and baggage options in raw lists and moves them through
 * an Android Parcel. Contacts and passengers are both Contact lists. The Parcel constructor reads
 * the three lists in the same order that writeToParcel writes them.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Booking implements Parcelable {

	private ArrayList baggages = new ArrayList();
	private ArrayList passengers = new ArrayList();
	private ArrayList contacts = new ArrayList();
	
	public Booking() {
		
	}
	
	/**
	 * Returns the new baggage's index, so it gives 2 when two baggages were already present.
	 */
	public int addBaggage(String note, int passengerIndex, String modifyID) {
		baggages.add(new Baggage(note, passengerIndex, modifyID));
		
		return baggages.size() - 1;
	}
	
	public ArrayList getBaggages() {
		return baggages;
	}
	
	public void addBaggage(Baggage baggage) {
		baggages.add(baggage);
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public void setPassengers(ArrayList passengers) {
		this.passengers = passengers;
	}
	
	public ArrayList getPassengers() {
		return passengers;
	}
	
	public void setContacts(ArrayList contacts) {
		this.contacts = contacts;
	}
	
	public ArrayList getContacts() {
		return contacts;
	}
	
	public Booking(Parcel source) {
		source.readTypedList(contacts, Contact.CREATOR);
		source.readTypedList(baggages, Baggage.CREATOR);
		source.readTypedList(passengers, Contact.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel source, int arg1) {
		source.writeTypedList(contacts);
		source.writeTypedList(baggages);
		source.writeTypedList(passengers);
	}

	public static final Parcelable.Creator CREATOR = new BookingCreator();
	
}
