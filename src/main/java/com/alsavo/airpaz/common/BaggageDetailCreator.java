/*
 * Rebuilds BaggageDetail objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides forward to the typed read and array methods.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class BaggageDetailCreator implements Parcelable.Creator
{

	public BaggageDetail readBaggageDetail(Parcel parcel)
	{
		return new BaggageDetail(parcel);
	}

	public BaggageDetail[] newBaggageDetailArray(int size)
	{
		return new BaggageDetail[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newBaggageDetailArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readBaggageDetail(parcel);
	}
}
