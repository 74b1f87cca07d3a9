/*
 * Holds one home-page promo fare as plain strings and a price. The label and the image name are
 * built on each call from the cities and the destination airport. A promo made with the
 * no-argument constructor keeps all its strings empty, so its label is empty too.
 */
package com.alsavo.airpaz.common;

/**
 * A promo fare of the home page. A promo with an empty label marks the list's button row.
 */
public class Promo {

	private String fromCity = "", toCity = "", fromAirport = "", toAirport = "", date = "", currency = "";
	private double price;

	public Promo() {
	}

	public Promo(String fromCity, String toCity, String fromAirport, String toAirport, String date, String currency, double price) {
		this.fromCity = fromCity;
		this.toCity = toCity;
		this.fromAirport = fromAirport;
		this.toAirport = toAirport;
		this.date = date;
		this.currency = currency;
		this.price = price;
	}

	/** "From - To", or empty for the button row. */
	public String getLabel() {
		return fromCity.equals("") ? "" : fromCity + " - " + toCity;
	}

	public double getPrice() {
		return price;
	}

	public String getFromCity() {
		return fromCity;
	}

	public String getToCity() {
		return toCity;
	}

	public String getDate() {
		return date;
	}

	/** The drawable "c_" + the destination airport's name in lower case. */
	public String getImageName() {
		// Every run of characters outside a-z and 0-9 becomes one underscore, after lower-casing.
		// For example, an airport named "Don Mueang" gives "c_don_mueang".
		return "c_" + toAirport.toLowerCase().replaceAll("[^a-z0-9]+", "_");
	}
}
