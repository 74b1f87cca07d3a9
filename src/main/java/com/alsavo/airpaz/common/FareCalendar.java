/*
 * Stores fares keyed by date string, together with a day count, and moves both through an Android
 * Parcel in the order they are read back.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class FareCalendar implements Parcelable {

	private int dayCount;
	private Map<String, Float> fares = new HashMap<String, Float>();
	
	public FareCalendar(int dayCount) {
		this.dayCount = dayCount;
	}
	
	FareCalendar(Parcel source) {
		dayCount = source.readInt();
		// Float's class loader is passed so readMap can rebuild the Float values.
		source.readMap(fares, Float.class.getClassLoader());
	}
	
	public Map<String, Float> getFares() {
		return fares;
	}
	
	/**
	 * A repeated date replaces its earlier fare, as HashMap.put does.
	 */
	public void putFare(String date, Float fare) {
		fares.put(date, fare);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new FareCalendarCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dayCount);
		dest.writeMap(fares);
	}
	
}
