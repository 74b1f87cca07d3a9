/*
 * An immutable set of six amounts for one passenger type. It is built from doubles and parcelled
 * as six serialized BigDecimals in a fixed order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * The price parts of one passenger type on one flight.
 */
public class PaymentPriceDetail implements Parcelable {

	private BigDecimal fare, tax, fuel, insurance, service, others;

	public static final Parcelable.Creator CREATOR = new PaymentPriceDetailCreator();

	public PaymentPriceDetail(double fare, double tax, double fuel, double insurance, double service, double others) {
		// BigDecimal.valueOf uses the double's shortest string, so 12.3 becomes 12.3 with scale 1
		// rather than the long binary expansion that new BigDecimal would give.
		this.fare = BigDecimal.valueOf(fare);
		this.tax = BigDecimal.valueOf(tax);
		this.fuel = BigDecimal.valueOf(fuel);
		this.insurance = BigDecimal.valueOf(insurance);
		this.service = BigDecimal.valueOf(service);
		this.others = BigDecimal.valueOf(others);
	}

	PaymentPriceDetail(Parcel source) {
		// Must read in the order writeToParcel writes: fare, tax, fuel, insurance, service,
		// others. Swapping two lines would silently exchange their amounts.
		fare = (BigDecimal) source.readSerializable();
		tax = (BigDecimal) source.readSerializable();
		fuel = (BigDecimal) source.readSerializable();
		insurance = (BigDecimal) source.readSerializable();
		service = (BigDecimal) source.readSerializable();
		others = (BigDecimal) source.readSerializable();
	}

	public BigDecimal getFare() {
		return fare;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public BigDecimal getFuel() {
		return fuel;
	}

	public BigDecimal getInsurance() {
		return insurance;
	}

	public BigDecimal getService() {
		return service;
	}

	public BigDecimal getOthers() {
		return others;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serializing keeps each BigDecimal's scale intact across the parcel.
		dest.writeSerializable(fare);
		dest.writeSerializable(tax);
		dest.writeSerializable(fuel);
		dest.writeSerializable(insurance);
		dest.writeSerializable(service);
		dest.writeSerializable(others);
	}
}
