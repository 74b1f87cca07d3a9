/*
 * Parcelable.Creator for PaymentPriceDetail. createFromParcel delegates to the
 * PaymentPriceDetail(Parcel) constructor, and newArray allocates a PaymentPriceDetail array, so
 * unparcelled arrays have that element type.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentPriceDetailCreator implements Parcelable.Creator {
    public PaymentPriceDetail createPaymentPriceDetail(Parcel parcel) {
        return new PaymentPriceDetail(parcel);
    }

    public PaymentPriceDetail[] newPaymentPriceDetailArray(int size) {
        return new PaymentPriceDetail[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createPaymentPriceDetail(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPaymentPriceDetailArray(size);
    }
}
