/*
 * Prices one flight by passenger type. setPrice fills slot 0, 1 or 2 with a detail while unset
 * slots stay null, and the object is parcelled as the fee followed by the three slots, nulls
 * included.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * The prices of one flight of a booking: a detail per passenger type (0 adult, 1 child, 2
 * infant; null when the booking has none of that type) and the convenience fee per passenger.
 */
public class PaymentPrice implements Parcelable {

	private BigDecimal convenienceFee;
	private PaymentPriceDetail[] details = new PaymentPriceDetail[3];

	public static final Parcelable.Creator CREATOR = new PaymentPriceCreator();

	public PaymentPrice(double convenienceFee) {
		// valueOf keeps the double's short decimal form, so a fee of 2.5 stays 2.5.
		this.convenienceFee = BigDecimal.valueOf(convenienceFee);
	}

	PaymentPrice(Parcel source) {
		convenienceFee = (BigDecimal) source.readSerializable();
		for (int i = 0; i < 3; i++) {
			// readParcelable gives null for a slot that was written as null, so missing passenger
			// types survive the round trip.
			details[i] = source.readParcelable(PaymentPriceDetail.class.getClassLoader());
		}
	}

	public void setPrice(int category, double fare, double tax, double fuel, double insurance, double service, double other) {
		// A category outside 0 to 2 throws ArrayIndexOutOfBoundsException; setting a category
		// again replaces its detail.
		details[category] = new PaymentPriceDetail(fare, tax, fuel, insurance, service, other);
	}

	public PaymentPriceDetail getDetail(int category) {
		return details[category];
	}

	public BigDecimal getConvenienceFee() {
		return convenienceFee;
	}

	/**
	 * The number of passenger types priced, so more than one means the adult fare needs its
	 * label.
	 */
	public int getAdultCount() {
		// With adult and infant set and child null, the count is 2.
		int count = 0;
		for (PaymentPriceDetail detail : details) {
			if (detail != null) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(convenienceFee);
		for (int i = 0; i < 3; i++) {
			dest.writeParcelable(details[i], flags);
		}
	}
}
