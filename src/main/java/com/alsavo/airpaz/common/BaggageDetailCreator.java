package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BaggageDetail from a parcel through its Parcel constructor and supplies typed arrays.
 */
final class BaggageDetailCreator implements Parcelable.Creator
{

	public BaggageDetail readBaggageDetail(Parcel parcel)
	{
		BaggageDetail baggagedetail = new BaggageDetail(parcel);
		return baggagedetail;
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
