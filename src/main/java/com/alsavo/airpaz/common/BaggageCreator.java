/*
 * Rebuilds Baggage objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides forward to the typed methods.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class BaggageCreator implements Parcelable.Creator
{

	public Baggage readBaggage(Parcel parcel)
	{
		return new Baggage(parcel);
	}

	public Baggage[] newBaggageArray(int size)
	{
		return new Baggage[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newBaggageArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readBaggage(parcel);
	}
}
