package com.alsavo.airpaz.common;

/**
 * Holds the options of one live crawl as FlightSearchLoader hands them back, and whether a fare was
 * found for the crawled flight. The indexes start at zero and fareFound at false until set, and
 * no setter checks for negative values.
 */
public class SearchCriteria {

    private int crawlFlightType;

    public int getCrawlFlightType() {
        return crawlFlightType;
    }

    public void setCrawlFlightType(int crawlFlightType) {
        this.crawlFlightType = crawlFlightType;
    }

    public void setAirlineClass(String airlineClass) {
        this.airlineClass = airlineClass;
    }

    public void setFareFound(boolean fareFound) {
        this.fareFound = fareFound;
    }

    private String origin;
    private String destination;
    private String airlineClass;

    private boolean fareFound = false;

    private int uiType;
    private int flightIndex;
    private int legIndex;
    public int getUiType() {
        return uiType;
    }
    public void setUiType(int uiType) {
        this.uiType = uiType;
    }
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getFlightIndex() {
        return flightIndex;
    }
    public void setFlightIndex(int flightIndex) {
        this.flightIndex = flightIndex;
    }
    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getLegIndex() {
        return legIndex;
    }
    public void setLegIndex(int legIndex) {
        this.legIndex = legIndex;
    }

    public boolean isFareFound() {
        return fareFound;
    }
}
