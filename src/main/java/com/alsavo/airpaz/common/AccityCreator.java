/*
 * Acts as the Parcelable creator for Accity. Being a raw Creator, it hands back Object, so callers
 * must cast the values and arrays it makes.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an Accity from a parcel through its Parcel constructor and supplies typed Accity arrays.
 */
final class AccityCreator implements Parcelable.Creator
{

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return new Accity(parcel);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new Accity[size];
	}
}
