/*
 * Rebuilds Contact objects from a Parcel for Android's Parcelable machinery; the untyped
 * createFromParcel and newArray overrides forward to the typed methods.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactCreator implements Parcelable.Creator
{

	public Contact readContact(Parcel parcel)
	{
		return new Contact(parcel);
	}

	public Contact[] newContactArray(int size)
	{
		return new Contact[size];
	}

	@Override
	public Object[] newArray(int size)
	{
		return newContactArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel)
	{
		return readContact(parcel);
	}
}
