/*
 * Gathers one booking. The constructor fixes its identity and hold flags, then setters and the add
 * and put methods fill in passengers, flights, per-flight prices, baggage and the price parts.
 * calculateTotal must run after the parts are set, because the total and the amount due are stored
 * rather than computed on read. The whole object, nested lists and map included, travels as a
 * Parcelable, so writeToParcel and the Parcel constructor must keep one field order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A booking: its code, status and currency, the booker and passengers, the flights with their
 * prices and baggage, and the totals.
 */
public class Itinerary implements Parcelable {

	/**
	 * payUrl starts as "" for a booking that never gets a payment link.
	 */
	private String airpazCode, status, currencyCode, payUrl = "";
	private boolean holdable, locked, paid, refunded;
	private int adults, children, infants, mmId;
	private Contact contact;
	private List<Contact> passengers = new ArrayList<Contact>();
	private List<Flight> flights = new ArrayList<Flight>();
	private List<PaymentPrice> prices = new ArrayList<PaymentPrice>();
	/**
	 * Keyed by the flight code passed to putBaggage; a second put for the same code replaces that
	 * list.
	 */
	private Map<String, List<Baggage>> baggageMap = new HashMap<String, List<Baggage>>();
	/**
	 * Every amount starts at zero, so calculateTotal can add parts that were never set.
	 */
	private BigDecimal fare = BigDecimal.ZERO, tax = BigDecimal.ZERO, fuel = BigDecimal.ZERO,
			insurance = BigDecimal.ZERO, service = BigDecimal.ZERO, other = BigDecimal.ZERO,
			baggage = BigDecimal.ZERO, convenience = BigDecimal.ZERO, promoValue = BigDecimal.ZERO,
			rebate = BigDecimal.ZERO, total = BigDecimal.ZERO, amountDue = BigDecimal.ZERO;

	public static final Parcelable.Creator CREATOR = new ItineraryCreator();

	/**
	 * holdable: the booking may be held; locked: it is on hold already.
	 */
	public Itinerary(String airpazCode, String status, String currencyCode, boolean holdable, boolean locked) {
		this.airpazCode = airpazCode;
		this.status = status;
		this.currencyCode = currencyCode;
		this.holdable = holdable;
		this.locked = locked;
	}

	Itinerary(Parcel source) {
		airpazCode = source.readString();
		status = source.readString();
		currencyCode = source.readString();
		payUrl = source.readString();
		// The four flags travel as one boolean array. readBooleanArray needs an array of the
		// written length, so this 4 must match the four flags written.
		boolean[] flags = new boolean[4];
		source.readBooleanArray(flags);
		holdable = flags[0];
		locked = flags[1];
		paid = flags[2];
		refunded = flags[3];
		adults = source.readInt();
		children = source.readInt();
		infants = source.readInt();
		mmId = source.readInt();
		// Contact's class loader is passed so that the nested Parcelable can be resolved while
		// reading.
		contact = source.readParcelable(Contact.class.getClassLoader());
		// The lists are read into the ones the field initialisers already made, so they are never
		// null after unparceling.
		source.readTypedList(passengers, Contact.CREATOR);
		source.readTypedList(flights, Flight.CREATOR);
		source.readTypedList(prices, PaymentPrice.CREATOR);
		// The map was written as its size followed by key and list pairs, so the count drives this
		// loop.
		for (int i = source.readInt(); i > 0; i--) {
			String key = source.readString();
			List<Baggage> list = new ArrayList<Baggage>();
			source.readTypedList(list, Baggage.CREATOR);
			baggageMap.put(key, list);
		}
		// Twelve amounts come in the fixed order fare, tax, fuel, insurance, service, other,
		// baggage, convenience, promo value, rebate, total and amount due. Adding one means
		// changing this size, the indices below and the array in writeToParcel.
		BigDecimal[] values = new BigDecimal[12];
		for (int i = 0; i < values.length; i++) {
			values[i] = (BigDecimal) source.readSerializable();
		}
		fare = values[0];
		tax = values[1];
		fuel = values[2];
		insurance = values[3];
		service = values[4];
		other = values[5];
		baggage = values[6];
		convenience = values[7];
		promoValue = values[8];
		rebate = values[9];
		total = values[10];
		amountDue = values[11];
	}

	public void setAdultCount(int adults) {
		this.adults = adults;
	}

	public void setChildCount(int children) {
		this.children = children;
	}

	public void setInfantCount(int infants) {
		this.infants = infants;
	}

	public void setMmId(int mmId) {
		this.mmId = mmId;
	}

	public void setRefunded(boolean refunded) {
		this.refunded = refunded;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void addPassenger(Contact passenger) {
		passengers.add(passenger);
	}

	public void addFlight(Flight flight) {
		flights.add(flight);
	}

	public void setRebate(BigDecimal rebate) {
		this.rebate = rebate;
	}

	public void addPaymentPrice(PaymentPrice price) {
		prices.add(price);
	}

	public void putBaggage(String flightCode, List<Baggage> list) {
		baggageMap.put(flightCode, list);
	}

	public void setFare(BigDecimal fare) {
		this.fare = fare;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public void setFuel(BigDecimal fuel) {
		this.fuel = fuel;
	}

	public void setInsurance(BigDecimal insurance) {
		this.insurance = insurance;
	}

	public void setService(BigDecimal service) {
		this.service = service;
	}

	public void setOther(BigDecimal other) {
		this.other = other;
	}

	public void setBaggage(BigDecimal baggage) {
		this.baggage = baggage;
	}

	public void setConvenience(BigDecimal convenience) {
		this.convenience = convenience;
	}

	public void setPromoValue(BigDecimal promoValue) {
		this.promoValue = promoValue;
	}

	/**
	 * The total is the sum of the parts less the promo value; an agent pays it less the rebate.
	 */
	public void calculateTotal() {
		// For fare 1000, tax 100, fuel 50, service 20 and promo 70, with the rest zero, the total
		// is 1100. A rebate of 30 then makes the amount due 1070.
		total = fare.add(tax).add(fuel).add(insurance).add(service).add(other).add(baggage)
				.add(convenience).subtract(promoValue);
		// Derived only here, so later setters change nothing until calculateTotal runs again.
		amountDue = total.subtract(rebate);
	}

	public void addTotal(BigDecimal value) {
		// Raises the total alone; amountDue keeps the value from the last calculateTotal.
		total = total.add(value);
	}

	public String getAirpazCode() {
		return airpazCode;
	}

	public String getStatus() {
		return status;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	/** The member id of the booking's owner. */
	public int getGuestId() {
		return mmId;
	}

	public Contact getLeadContact() {
		return contact;
	}

	public List<Contact> getContacts() {
		return passengers;
	}

	public List<Flight> getFlights() {
		return flights;
	}

	public List<PaymentPrice> getPrices() {
		return prices;
	}

	public Map<String, List<Baggage>> getBaggageMap() {
		return baggageMap;
	}

	public int getAdults() {
		return adults;
	}

	public int getChildren() {
		return children;
	}

	public int getInfants() {
		return infants;
	}

	public BigDecimal getTotalPrice() {
		return total;
	}

	public BigDecimal getDiscount() {
		return promoValue;
	}

	public BigDecimal getAmountDue() {
		return amountDue;
	}

	public String getPaymentUrl() {
		return payUrl;
	}

	public boolean isHoldable() {
		return holdable;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isIssued() {
		return paid;
	}

	public boolean isClosed() {
		return refunded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(airpazCode);
		dest.writeString(status);
		dest.writeString(currencyCode);
		dest.writeString(payUrl);
		// Written as one array in this order, and the constructor unpacks it by indices 0 to 3.
		dest.writeBooleanArray(new boolean[] { holdable, locked, paid, refunded });
		dest.writeInt(adults);
		dest.writeInt(children);
		dest.writeInt(infants);
		dest.writeInt(mmId);
		// flags is passed on so that the nested values are written under the same conditions as
		// this one.
		dest.writeParcelable(contact, flags);
		dest.writeTypedList(passengers);
		dest.writeTypedList(flights);
		dest.writeTypedList(prices);
		// The size goes first so the reader knows how many key and list pairs follow.
		dest.writeInt(baggageMap.size());
		for (Map.Entry<String, List<Baggage>> entry : baggageMap.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeTypedList(entry.getValue());
		}
		for (BigDecimal value : new BigDecimal[] { fare, tax, fuel, insurance, service, other,
				baggage, convenience, promoValue, rebate, total, amountDue }) {
			dest.writeSerializable(value);
		}
	}
}
