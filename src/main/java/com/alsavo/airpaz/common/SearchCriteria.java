package com.alsavo.airpaz.common;

/**
 * Holds the options of one flight search. Passenger counts start at zero and roundTrip at false
 * until set, and no setter checks for negative values.
 */
public class SearchCriteria {

    private int cabinClass;

    public int getCabinClass() {
        return cabinClass;
    }

    public void setCabinClass(int cabinClass) {
        this.cabinClass = cabinClass;
    }

    public void setDate(String d) {
        date = d;
    }

    public void setRoundTrip(boolean r) {
        roundTrip = r;
    }

    private String fromCity;
    private String toCity;
    private String date;

    private boolean roundTrip = false;

    private int adults;
    private int children;
    private int infants;
    public int getAdults() {
        return adults;
    }
    public void setAdults(int a) {
        adults = a;
    }
    public void setFromCity(String s) {
        fromCity = s;
    }

    public int getChildren() {
        return children;
    }
    public void setChildren(int c) {
        children = c;
    }
    public void setToCity(String to) {
        toCity = to;
    }

    public int getInfants() {
        return infants;
    }
    public void setInfants(int i) {
        infants = i;
    }

    public boolean isRoundTrip() {
        return roundTrip;
    }
}
