package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an Itinerary from a parcel through its Parcel constructor and supplies typed Itinerary
 * arrays.
 */
final class ItineraryCreator implements Parcelable.Creator
{

	public Itinerary readItinerary(Parcel parcel)
	{
		return new Itinerary(parcel);
	}

	public Itinerary[] newItineraryArray(int size)
	{
		return new Itinerary[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newItineraryArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readItinerary(parcel);
	}
}
