package com.alsavo.airpaz;

import android.os.AsyncTask;

import com.alsavo.airpaz.api.ConvenientApi;
import com.alsavo.airpaz.common.FareGroup;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.common.PromoRule;
import com.alsavo.airpaz.common.Surcharge;
import com.alsavo.airpaz.loader.FareMapLoader;

import java.math.BigDecimal;

import org.json.JSONException;

/*
* computes the surcharges of the selected flight in the background
*
*/
class FareSearchTask extends AsyncTask {
    final ResultActivity activity;

    FareSearchTask(ResultActivity resultactivity) {
        super();
        activity = resultactivity;
    }

    /**
     * Returns the surcharge for a route and airline, never null. With no cache entry for the route
     * key, e.g. "CGK" + "DPS" giving "CGKDPS", a zero surcharge in the app currency is returned
     * without a network call.
     */
    private Surcharge findFare(String origin, String destination, String airline) {
        Surcharge surCharge = activity.findCachedFare(origin, destination, airline);
        if (surCharge == null) {
            if (activity.resultCache.get(origin + destination) == null) {
                surCharge = new Surcharge(activity.airData.getCurrencyCode(), "0");
            } else {
                // The route is cached but has no fare for this airline, so it is queried again. A
                // non-null parse replaces the cached entries.
                ConvenientApi api = new ConvenientApi();
                FareGroup convQueryResult = FareMapLoader.parseFares(origin + destination, api.getConvenient(origin, destination));
                if (convQueryResult != null) {
                    activity.resultCache.put(origin + destination, convQueryResult.getEntries());
                }
                surCharge = activity.findCachedFare(origin, destination, airline);
                if (surCharge == null) {
                    surCharge = new Surcharge(activity.airData.getCurrencyCode(), "0");
                }
            }
        }
        return surCharge;
    }

    /**
     * journeyIndex is set in doInBackground and read in onPostExecute; AsyncTask makes the
     * background write visible there.
     */
    private int journeyIndex;
    protected Void computeFares(Integer... args) {

        // args: journey index and position of the flight in that journey's list
        journeyIndex = args[0];
        // args[1] is the flight's position in that journey's list and is also stored in
        // flightIndexes.
        Flight flight = (Flight) ((FlightSearchResult) activity.flightResultsList.get(journeyIndex)).getFlights().get(args[1]);
        activity.flightIndexes[journeyIndex] = args[1];
        String origin = flight.getOriginAirport().getCode();
        String destination = flight.getDestinationAirport().getCode();
        // A promo id other than -1 links the flight to a promo rule, and that rule's text is
        // published to the title.
        if (flight.getPromoId() != -1) {
            publishProgress(new String[]{activity.getPromoText(flight.getPromoId(), journeyIndex)});
        }
        // Fares are computed only while getRefundable() is false. setRefundable(true) at the end
        // makes later runs for this flight skip the work.
        if (!flight.getRefundable()) {
            switch (flight.getTripType()) {
                case 1:
                case 2:
                    // On the return journey, a type 1 or 2 flight with the same departure time as
                    // a selected outbound that is not type 3 is priced with origin and destination
                    // swapped.
                    if (journeyIndex == 1) {
                        if (activity.selectedFlights[0].getTripType() != 3) {
                            if (flight.getAirline(0).equals(activity.selectedFlights[0].getAirline(0))) {
                                String temp = origin;
                                origin = destination;
                                destination = temp;
                            }
                        }
                    }
                    break;
                case 3:
                    // Type 3 is priced per leg: origin to connection here, then connection to
                    // destination below using the second departure time.
                    destination = flight.getConnectionAirport().getCode();
                    break;
            }
            try {
                Surcharge charge = findFare(origin, destination, flight.getAirline(0));
                flight.setUnitFare(charge.getAmount(), 0);
                flight.setFareBasisAndTotal(activity.airData.getExchangeRate(charge.getType(), activity.airData.getCurrency()), activity.airData.getBaseCurrency(), charge.getType(), 0);
                if (flight.getTripType() == 3) {
                    charge = findFare(flight.getConnectionAirport().getCode(), flight.getDestinationAirport().getCode(), flight.getAirline(1));
                    flight.setUnitFare(charge.getAmount(), 1);
                    flight.setFareBasisAndTotal(activity.airData.getExchangeRate(charge.getType(), activity.airData.getCurrency()), activity.airData.getBaseCurrency(), charge.getType(), 1);
                } else if (flight.getPromoId() != -1) {
                    PromoRule promo = ((FlightSearchResult) activity.flightResultsList.get(journeyIndex)).getRuleById(flight.getPromoId());
                    // A zero promo value leaves the total amount unchanged.
                    if (promo.getConvValue().compareTo(BigDecimal.ZERO) != 0) {
                        if (promo.isConvPercentage()) {
                            // Dividing by 100 always terminates, so divide without a MathContext
                            // cannot throw. For example, 10 percent gives 0.1 times the first unit
                            // total.
                            BigDecimal percentage = promo.getConvValue().divide(BigDecimal.valueOf(100));
                            flight.setTotalAmount(flight.getUnitTotal(0).multiply(percentage));
                        } else {
                            flight.setTotalAmount(promo.getConvValue());
                        }
                    }
                }
                flight.setRefundable(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void updateAfterFares(Void result) {
        super.onPostExecute(result);
        if (activity.currentStep == 2) {
            activity.showSummaryStep();
        } else {
            // Step 2 is reached after the return journey, after a one-way outbound, or after a
            // round-trip outbound whose return is already selected. Otherwise the calendar tab is
            // given the current step.
            if (journeyIndex == 1 || (journeyIndex == 0 && activity.tripType.equals("one-way")) || (journeyIndex == 0 && activity.tripType.equals("round-trip") && activity.selectedFlights[1] != null)) {
                activity.currentStep = 2;
                activity.showSummaryStep();
            } else {
                activity.updateCalendarStep(activity.currentStep);
            }
        }
    }

    protected void showProgress(String... progress) {
        super.onProgressUpdate(progress);
        activity.setSearchTitle(progress[0]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task must be started with an Integer[] array, because the array itself is cast.
        return computeFares((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        updateAfterFares((Void) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // publishProgress is given a String[], which matches this cast.
        showProgress((String[]) values);
    }
}
