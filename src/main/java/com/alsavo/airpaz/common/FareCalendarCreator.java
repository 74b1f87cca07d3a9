/*
 * Acts as the Parcelable creator for FareCalendar. Being a raw Creator, it hands back Object, so
 * callers must cast the values and arrays it makes.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a FareCalendar from a parcel through its Parcel constructor and supplies typed FareCalendar arrays.
 */
final class FareCalendarCreator implements Parcelable.Creator
{

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return new FareCalendar(parcel);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new FareCalendar[size];
	}
}
