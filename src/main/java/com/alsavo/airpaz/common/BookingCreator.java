/*
 * Rebuilds Booking objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides forward to the typed methods.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class BookingCreator implements Parcelable.Creator
{

	public Booking readBooking(Parcel parcel)
	{
		return new Booking(parcel);
	}

	public Booking[] newBookingArray(int size)
	{
		return new Booking[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newBookingArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readBooking(parcel);
	}
}
