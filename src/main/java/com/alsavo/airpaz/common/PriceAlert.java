package com.alsavo.airpaz.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PriceAlert {
    private int id;
    private int comparison = 2;
    private String routeName;
    private String routeCode;
    private String label;
    private BigDecimal minPrice;
    private BigDecimal maxPrice;
    private String[] routeNames;
    private String[] routeCodes;
    private Date validFrom;
    private Date validTo;

    /**
     * The casts throw ClassCastException unless the dates are Date and the prices BigDecimal. rn
     * and rc must be non-null for the split.
     */
    public PriceAlert(int i, String rn, String rc, int c, String l, Serializable dPrice, Serializable mPrice, Serializable sD, Serializable eD) {
        id = i;
        routeName = rn;
        routeCode = rc;
        // Routes are split on " - ", so "A - B - C" gives three parts; a string without the
        // separator gives one element.
        routeNames = rn.split(" - ");
        routeCodes = rc.split(" - ");
        comparison = c;
        label = l;
        validFrom = (Date) sD;
        validTo = (Date) eD;
        minPrice = (BigDecimal) dPrice;
        maxPrice = (BigDecimal) mPrice;
    }

    /**
     * comparison keeps its default of 2 unless c is "<" or ">".
     */
    public PriceAlert(int i, String rn, String rc, String c, String l, double dPrice, double mPrice, String sD, String eD) {
        id = i;
        routeName = rn;
        routeCode = rc;
        routeNames = rn.split(" - ");
        routeCodes = rc.split(" - ");
        if (c.equals("<")) {
            comparison = 0;
        } else if (c.equals(">")) {
            comparison = 1;
        }
        label = l;
        // Dates are eight digits: day, then month, then year, with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        try {
            validFrom = sdf.parse(sD);
            validTo = sdf.parse(eD);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // valueOf uses the double's shortest decimal form, so 0.1 becomes 0.1 rather than its
        // binary expansion.
        minPrice = BigDecimal.valueOf(dPrice);
        maxPrice = BigDecimal.valueOf(mPrice);
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRouteCode() {
        return routeCode;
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

    public String[] getRouteNames() {
        return routeNames;
    }

    public String[] getRouteCodes() {
        return routeCodes;
    }

    public int getComparison() {
        return comparison;
    }

    public String getLabel() {
        return label;
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }

    public BigDecimal getMaxPrice() {
        return maxPrice;
    }
}
