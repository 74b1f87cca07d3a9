/*
 * Parcelable.Creator for PaymentPrice. createFromParcel hands the Parcel to the
 * PaymentPrice(Parcel) constructor, and newArray returns a PaymentPrice array of the requested
 * size.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentPriceCreator implements Parcelable.Creator {
    public PaymentPrice createPaymentPrice(Parcel parcel) {
        return new PaymentPrice(parcel);
    }

    public PaymentPrice[] newPaymentPriceArray(int size) {
        return new PaymentPrice[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createPaymentPrice(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPaymentPriceArray(size);
    }
}
