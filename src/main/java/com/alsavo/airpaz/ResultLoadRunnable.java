/*
 * Sorts the current step's flights by the activity's sortType, then refreshes that step's list so
 * it shows the new order.
 */
package com.alsavo.airpaz;

import com.alsavo.airpaz.common.FlightSearchResult;

class ResultLoadRunnable
    implements Runnable {
    final ResultActivity activity;

    ResultLoadRunnable(ResultActivity resultactivity) {
        activity = resultactivity;
    }

    public void run() {
        ((FlightSearchResult) activity.flightResultsList.get(activity.currentStep)).sortFlights(activity.sortType);
        activity.refreshResults(activity.currentStep, true, true);
    }
}
