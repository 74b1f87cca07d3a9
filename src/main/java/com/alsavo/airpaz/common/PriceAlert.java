/*
 * Describes one price alert for a route. Its two constructors build it either from values already
 * typed or from raw text and numbers, and both split each route string on " - " at creation.
 * Everything else is read-only access to the stored fields.
 */
package com.alsavo.airpaz.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PriceAlert {
    private int id;
    /**
     * In the text constructor, 0 stands for "<", 1 for ">", and any other operator leaves 2.
     */
    private int comparison = 2;
    private String from;
    private String to;
    private String currency;
    private BigDecimal minPrice;
    private BigDecimal maxPrice;
    private String[] fromParts;
    private String[] toParts;
    private Date validFrom;
    private Date validTo;

    /**
     * The casts throw ClassCastException unless the dates are Date and the prices BigDecimal.
     * from and to must be non-null for the split.
     */
    public PriceAlert(int id, String from, String to, int comparison, String currency, Serializable startPrice, Serializable endPrice, Serializable startDate, Serializable endDate) {
        this.id = id;
        this.from = from;
        this.to = to;
        // Routes are split on " - ", so "A - B - C" gives three parts; a string without the
        // separator gives one element.
        fromParts = from.split(" - ");
        toParts = to.split(" - ");
        this.comparison = comparison;
        this.currency = currency;
        // A null value passes each cast and is stored as null.
        validFrom = (Date) startDate;
        validTo = (Date) endDate;
        minPrice = (BigDecimal) startPrice;
        maxPrice = (BigDecimal) endPrice;
    }

    /**
     * comparison keeps its default of 2 unless operator is "<" or ">".
     */
    public PriceAlert(int id, String from, String to, String operator, String currency, double startPrice, double endPrice, String startDate, String endDate) {
        this.id = id;
        this.from = from;
        this.to = to;
        // A route of "CGK - SIN" gives ["CGK", "SIN"].
        fromParts = from.split(" - ");
        toParts = to.split(" - ");
        // equals is called on operator, so operator must not be null.
        if (operator.equals("<")) {
            comparison = 0;
        } else if (operator.equals(">")) {
            comparison = 1;
        }
        this.currency = currency;
        // Dates are eight digits: day, then month, then year, with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        try {
            // A date that fails to parse leaves its field null. If startDate fails, endDate is
            // never tried, so both stay null.
            validFrom = sdf.parse(startDate);
            validTo = sdf.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // valueOf uses the double's shortest decimal form, so 0.1 becomes 0.1 rather than its
        // binary expansion.
        minPrice = BigDecimal.valueOf(startPrice);
        maxPrice = BigDecimal.valueOf(endPrice);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getId() {
        return id;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public String[] getFromParts() {
        // The array itself is returned, so a caller's change to it changes this alert.
        return fromParts;
    }

    public String[] getToParts() {
        return toParts;
    }

    public int getComparison() {
        return comparison;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }

    public BigDecimal getMaxPrice() {
        return maxPrice;
    }
}
