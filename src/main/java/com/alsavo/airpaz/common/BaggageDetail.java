/*
 * Holds one baggage option and passes it between components as a Parcelable. Three strings are
 * written first, then the two prices as serialized BigDecimals, and they are read back in the same
 * order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * One paid baggage option: its code (the weight label), the segment's crawl currency, its
 * description (the sell currency), the crawl price and the sell price.
 */
public class BaggageDetail implements Parcelable {

	private String code, segment, description;
	/**
	 * origPrice is carried through parcels but has no getter here.
	 */
	private BigDecimal origPrice, price;

	public static final Parcelable.Creator CREATOR = new BaggageDetailCreator();

	public BaggageDetail(String code, String segment, String description, BigDecimal origPrice, BigDecimal price) {
		this.code = code;
		this.segment = segment;
		this.description = description;
		this.origPrice = origPrice;
		this.price = price;
	}

	/**
	 * Must mirror writeToParcel field for field; the casts expect the serialized values to be
	 * BigDecimal.
	 */
	BaggageDetail(Parcel source) {
		code = source.readString();
		segment = source.readString();
		description = source.readString();
		origPrice = (BigDecimal) source.readSerializable();
		price = (BigDecimal) source.readSerializable();
	}

	public String getCode() {
		return code;
	}

	/** The weight shown before "kg", e.g. "20". */
	public String getWeight() {
		// Weight and code share one field, so a code of "20" shows as 20 kg.
		return code;
	}

	public String getDescription() {
		return description;
	}

	/** The currency of the sell price. */
	public String getCurrency() {
		return description;
	}

	public BigDecimal getPrice() {
		return price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(segment);
		dest.writeString(description);
		dest.writeSerializable(origPrice);
		dest.writeSerializable(price);
	}
}
