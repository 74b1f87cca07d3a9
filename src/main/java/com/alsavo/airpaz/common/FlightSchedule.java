/*
 * Holds one route's origin, destination, from and to labels, price and airline code, plus a list
 * of travel-date strings that grows through addDate. getFormattedDates turns those strings from
 * day-month-year with dashes into a day and short month name in the default locale. It does this
 * once and caches the array, so dates added after the first call do not appear in later results.
 */
package com.alsavo.airpaz.common;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FlightSchedule {
    private String origin;
    private String destination;
    private String to;
    private String from;
    private BigDecimal price;
    private String airline;
    private List dates;
    private String [] formattedDates;
    
    /**
     * The argument order is origin, from, price, airline, to, destination, which differs from the
     * field order; swapping the string arguments still compiles.
     */
    public FlightSchedule(String origin, String from, double price, String airline, String to, String destination) {
        this.origin = origin;
        this.from = from;
        this.to = to;
        this.destination = destination;
        // BigDecimal.valueOf goes through Double.toString, so a price of 12.5 is stored as 12.5
        // rather than as the double's exact binary expansion.
        this.price = BigDecimal.valueOf(price);
        this.airline = airline;
        dates = new ArrayList();
    }

    public String getOrigin() {
        return origin;
    }
    
    public void addDate(String d) {
        dates.add(d);
    }

    public String getDestination() {
        return destination;
    }

    public String getTo() {
        return to;
    }

    public List<String> getDates() {
        return dates;
    }
    
    public String[] getFormattedDates() {
        if (formattedDates == null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM", Locale.getDefault());
            SimpleDateFormat dateFormatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            // The array is filled from the list first and then rewritten in place, so every
            // element starts as the raw string.
            formattedDates = (String[]) dates.toArray(new String[dates.size()]);
            for (int i = 0; i < formattedDates.length; i++) {
                try {
                    // An element that does not match the dd-MM-yyyy pattern throws ParseException;
                    // the trace is printed and that element is left as the raw string.
                    Date date = dateFormatter2.parse(formattedDates[i]);
                    formattedDates[i] = dateFormatter.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return formattedDates;
    }

    public String getFrom() {
        return from;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getAirlineCode() {
        return airline;
    }
    
}
