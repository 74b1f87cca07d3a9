/*
 * Rebuilds Airport objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides forward to the typed methods.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class AirportCreator implements Parcelable.Creator
{

	public Airport readAirport(Parcel parcel)
	{
		return new Airport(parcel);
	}

	public Airport[] newAirportArray(int size)
	{
		return new Airport[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newAirportArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readAirport(parcel);
	}
}
