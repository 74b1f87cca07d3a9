/*
 * Rebuilds Flight objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides forward to the typed methods.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class FlightCreator implements Parcelable.Creator
{

	public Flight readFlight(Parcel parcel)
	{
		return new Flight(parcel);
	}

	public Flight[] newFlightArray(int size)
	{
		return new Flight[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newFlightArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readFlight(parcel);
	}
}
