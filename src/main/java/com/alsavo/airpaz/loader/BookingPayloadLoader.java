/*
 * Builds the create-order JSON for a booking on a background thread. loadInBackground calls
 * buildRequestJson, which reads login, currency, language and country from the Airdata application
 * object, builds a baggage map and a fare map, and passes them with the stored passenger data to
 * BookingApi.createOrder. The result is kept in cachedResult. onStartLoading redelivers that
 * result if it exists and forces a load if it does not, and setResult drops results after a reset
 * and delivers only while the loader is started.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.BookingApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Baggage;
import com.alsavo.airpaz.common.BaggageDetail;
import com.alsavo.airpaz.common.Flight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingPayloadLoader extends AsyncTaskLoader {
    private JSONObject cachedResult;

    private Airdata airdata;
    private List baggages;
    private Map passengerInfo;
    private Map contactInfo;
    private Integer[][] baggageIndexes;
    private Flight[] flights;
    private int flightCount;
    private int adultCount;
    private int childCount;
    private int infantCount;
    private int tripType;

    public BookingPayloadLoader(Context context, List baggages, Integer[][] indexes,
                                Flight[] flights, Map passengerInfo, Map contactInfo,
                                int adultCount, int childCount, int infantCount, int tripType,
                                int flightCount) {
        super(context);

        // The application context must be an Airdata instance, or this cast throws
        // ClassCastException.
        this.airdata = (Airdata) context.getApplicationContext();

        this.airdata.initialize(context);

        this.baggages = baggages;
        this.baggageIndexes = indexes;
        this.passengerInfo = passengerInfo;
        this.contactInfo = contactInfo;
        this.adultCount = adultCount;
        this.childCount = childCount;
        this.infantCount = infantCount;
        this.flights = flights;
        this.flightCount = flightCount;
        this.tripType = tripType;
    }

    private Map buildBaggageMap() {
        Map baggageMap = new HashMap();

        // Each adult row has two slots, for segment 0 and segment 1 of that direction. The child
        // arrays start with one row so they are never null, but they reach the map only when
        // childCount > 0.
        String aBaggageDpt[][] = new String[adultCount][2];
        String aBaggageRtn[][] = new String[adultCount][2];
        String cBaggageDpt[][] = new String[1][2];
        String cBaggageRtn[][] = new String[1][2];
        if (childCount > 0) {
            cBaggageDpt = new String[childCount][2];
            cBaggageRtn = new String[childCount][2];
        }

        // Empty strings mark slots with no extra baggage, so untouched entries are sent as ""
        // rather than null.
        for (int i = 0; i < adultCount; i++ ) {
            for (int j = 0; j < 2; j++) {
                aBaggageDpt[i][j] = "";
                aBaggageRtn[i][j] = "";
            }
        }

        for (int i = 0; i < childCount; i++ ) {
            for (int j = 0; j < 2; j++) {
                cBaggageDpt[i][j] = "";
                cBaggageRtn[i][j] = "";
            }
        }

        // baggageIndexes needs adultCount + childCount rows. It is indexed by passenger row and by
        // the baggage's getPassengerIndex column. A value of 0 means nothing was chosen; any other
        // value is a 1-based position in that baggage's details.
        for (int i  = 0; i < baggages.size(); i++) {
            if (!((Baggage) baggages.get(i)).isStandard()) {
                for (int j = 0; j < adultCount + childCount; j++) {
                    if (baggageIndexes[j][((Baggage) baggages.get(i)).getPassengerIndex()] > 0) {
                        // Example: baggageIndexes[1][2] == 3 selects getDetails().get(2).
                        int detailIndex = baggageIndexes[j][((Baggage) baggages.get(i)).getPassengerIndex()] - 1;
                        Baggage b = (Baggage) baggages.get(i);
                        BaggageDetail bd = b.getDetails().get(detailIndex);
                        // Adults take rows 0 to adultCount-1 and children take the rows after
                        // them, offset by adultCount, so infants get no baggage. Column indexes 0
                        // and 1 fill departure slots; other indexes, minus 2, fill return slots.
                        // Example: with adultCount 2, j = 3 and index 2, the value goes into
                        // cBaggageRtn[1][0].
                        if (j < adultCount) {
                            if (b.getPassengerIndex() == 0 || b.getPassengerIndex() == 1) {
                                // Each value is code#weight#price#currency#description#, ending
                                // with a trailing '#'.
                                aBaggageDpt[j][b.getPassengerIndex()] = bd.getCode() + "#" + bd.getWeight() + "#" + bd.getPrice() + "#" + bd.getCurrency() + "#" + bd.getDescription() + "#";
                            } else {
                                aBaggageRtn[j][b.getPassengerIndex() - 2] = bd.getCode() + "#" + bd.getWeight() + "#" + bd.getPrice() + "#" + bd.getCurrency() + "#" + bd.getDescription() + "#";
                            }
                        } else {
                            if (b.getPassengerIndex() == 0 || b.getPassengerIndex() == 1) {
                                cBaggageDpt[j - adultCount][b.getPassengerIndex()] = bd.getCode() + "#" + bd.getWeight() + "#" + bd.getPrice() + "#" + bd.getCurrency() + "#" + bd.getDescription() + "#";
                            } else {
                                cBaggageRtn[j - adultCount][b.getPassengerIndex() - 2] = bd.getCode() + "#" + bd.getWeight() + "#" + bd.getPrice() + "#" + bd.getCurrency() + "#" + bd.getDescription() + "#";
                            }
                        }
                    }
                }
            }
        }

        baggageMap.put("aBaggageDpt", aBaggageDpt);
        baggageMap.put("aBaggageRtn", aBaggageRtn);

        // With no children, the child keys are absent from the map instead of holding the one-row
        // placeholder arrays.
        if (childCount > 0) {
            baggageMap.put("cBaggageDpt", cBaggageDpt);
            baggageMap.put("cBaggageRtn", cBaggageRtn);
        }

        return baggageMap;
    }

    private Map buildFareMap() {
        Map fareMap = new HashMap();

        // The first buildFareKey argument picks the plain or the "Stop" key. The second is paired
        // with Adult (0), Child (1) or Infant (2) by the map keys.
        fareMap.put("dptAdultFare", flights[0].buildFareKey(0, 0));
        fareMap.put("dptAdultFareStop", flights[0].buildFareKey(1, 0));
        if (childCount > 0) {
            fareMap.put("dptChildFare", flights[0].buildFareKey(0, 1));
            fareMap.put("dptChildFareStop", flights[0].buildFareKey(1, 1));
        } else {
            // Passenger types with a count of zero still get their keys, set to "", so the key set
            // sent for departure stays the same.
            fareMap.put("dptChildFare", "");
            fareMap.put("dptChildFareStop", "");
        }
        if (infantCount > 0) {
            fareMap.put("dptInfantFare", flights[0].buildFareKey(0, 2));
            fareMap.put("dptInfantFareStop", flights[0].buildFareKey(1, 2));
        } else {
            fareMap.put("dptInfantFare", "");
            fareMap.put("dptInfantFareStop", "");
        }
        // IsConv is "0" when getTaxIncluded is true and "1" otherwise; ConvIsPercent is "1" when
        // getAvailable is true.
        fareMap.put("dptIsConv", flights[0].getTaxIncluded() ? "0" : "1");
        fareMap.put("dptConvVal", flights[0].getDiscountAmount().toString());
        fareMap.put("dptConvIsPercent", flights[0].getAvailable() ? "1" : "0");

        // tripType 0 fills every return field with blanks, "1" or "0" and never touches
        // flights[1]. Any other tripType reads flights[1], so flights must have at least two
        // entries.
        if (tripType == 0) {
            fareMap.put("rtnAdultFare", "");
            fareMap.put("rtnAdultFareStop", "");
            fareMap.put("rtnChildFare", "");
            fareMap.put("rtnChildFareStop", "");
            fareMap.put("rtnInfantFare", "");
            fareMap.put("rtnInfantFareStop", "");
            fareMap.put("rtnIsConv", "1");
            fareMap.put("rtnConvVal", "0");
            fareMap.put("rtnConvIsPercent", "0");
        } else {
            fareMap.put("rtnAdultFare", flights[1].buildFareKey(0, 0));
            fareMap.put("rtnAdultFareStop", flights[1].buildFareKey(1, 0));
            if (childCount > 0) {
                fareMap.put("rtnChildFare", flights[1].buildFareKey(0, 1));
                fareMap.put("rtnChildFareStop", flights[1].buildFareKey(1, 1));
            } else {
                fareMap.put("rtnChildFare", "");
                fareMap.put("rtnChildFareStop", "");
            }
            if (infantCount > 0) {
                fareMap.put("rtnInfantFare", flights[1].buildFareKey(0, 2));
                fareMap.put("rtnInfantFareStop", flights[1].buildFareKey(1, 2));
            } else {
                fareMap.put("rtnInfantFare", "");
                fareMap.put("rtnInfantFareStop", "");
            }

            fareMap.put("rtnIsConv", flights[1].getTaxIncluded() ? "0" : "1");
            fareMap.put("rtnConvVal", flights[1].getDiscountAmount().toString());
            fareMap.put("rtnConvIsPercent", flights[1].getAvailable() ? "1" : "0");
        }

        return fareMap;
    }

    public JSONObject buildRequestJson() {
        JSONObject jo = null;

        BookingApi bookingApi = new BookingApi();

        // Guests are sent as userId -1 with isAgent 0; the agent flag is read only when the member
        // is logged in.
        int userId = -1;
        int isAgent = 0;
        if (airdata.isLoggedIn()) {
            userId = airdata.getMemberId();
            if (airdata.isAgent()) {
                isAgent = 1;
            }
        }

        try {
            jo = bookingApi.createOrder(adultCount, childCount, infantCount,
                    flights, flightCount, tripType, airdata.getCurrencyCode(),
                    airdata.getLanguage2(), passengerInfo, contactInfo,
                    buildBaggageMap(), buildFareMap(), userId, isAgent,
                    airdata.getCountry().getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    public void setResult (JSONObject newResult) {
        if (isReset()) {
            // The loader has been reset; the result is discarded
            return;
        }
        // The result is cached even while the loader is stopped, so the next onStartLoading can
        // deliver it without another request.
        this.cachedResult = newResult;
        if (isStarted()) {
            super.deliverResult(newResult);
        }
    }

    @Override
    public void deliverResult(Object data) {
        // Every result passes through setResult, so the reset and started checks apply to both
        // fresh and cached results; data must be a JSONObject or null.
        setResult((JSONObject) data);
    }

    @Override
    public Object loadInBackground() {
        return buildRequestJson();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // setResult leaves cachedResult unchanged here, so exactly one of these two branches runs
        // on each start.
        if (cachedResult != null) {
            setResult(cachedResult);
        }
        if (cachedResult == null) {
            forceLoad();
        }
    }
}
