/*
 * Parses one promotion rule from a JSON object into per-leg arrays and exposes them through index
 * getters. The constructor fills every field in one pass, and nothing changes them afterwards.
 * During construction AirlineTable turns each present airline id into a FareRule entry, which
 * getPromoCode later reads for its fallback. Callers choose a leg with 0 or 1, and any other index
 * throws ArrayIndexOutOfBoundsException from the array getters.
 */
package com.alsavo.airpaz.common;

import android.content.Context;

import com.alsavo.airpaz.database.AirlineTable;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promotion rule for two legs: in every array, index 0 is departure and index 1 is return.
 */
public class PromoRule {
    private String cityFrom = "";
    private String cityTo = "";
    /**
     * Unset string entries stay "", which getPromoCode treats as absent.
     */
    private String[] currencies = {"", ""};
    private String[] airlineIds = {"", ""};
    private String[] codes = {"", ""};
    private String[] trsCodes = {"", ""};
    /**
     * -1 marks unset. The constructor replaces these with 0 when the price keys are missing.
     */
    private double[] minPrices = {-1, -1};
    private double[] maxPrices = {-1, -1};
    /**
     * Stays -1 when parseOperator gets an empty or unrecognised string.
     */
    private int[] operators = {-1, -1};
    /**
     * 0 is percentage, 1 is free and 2 is a fixed amount; -1 remains only when no JSON was given.
     */
    private int[] types = {-1, -1};

    private double[] fixedValues = {0, 0};
    private double[] percentValues = {0, 0};
    private BigDecimal convValue = BigDecimal.ZERO;

    private int promoId;

    private boolean roundTrip = false;
    private boolean noConversion = false;
    private boolean convPercentage = false;

    /**
     * Holds whatever AirlineTable.getAirlineById returned for a leg whose airline id was present.
     * An entry whose id was absent stays null.
     */
    private FareRule[] airlines = new FareRule[2];

    /**
     * A null object leaves every default in place. A missing required key (currencies, cities,
     * operators) throws JSONException, which is only logged. Fields read before it keep their
     * parsed values and later ones keep their defaults.
     */
    public PromoRule(JSONObject jsonObject, Context c) {
        try {
            if (jsonObject != null) {
                AirlineTable at = new AirlineTable(c);
                // Absent promoId gives -1 here, while a null JSON object leaves the field at the
                // int default 0.
                promoId = jsonObject.optInt("promoId", -1);
                currencies[0] = jsonObject.getString("dptCurr");
                currencies[1] = jsonObject.getString("rtnCurr");
                cityFrom = jsonObject.getString("cityfrom");
                cityTo = jsonObject.getString("cityto");
                // The airline lookup runs only for a present, non-null id; otherwise that airlines
                // entry stays null.
                if (!jsonObject.isNull("dptAirlineId")) {
                    airlineIds[0] = jsonObject.getString("dptAirlineId");
                    airlines[0] = at.getAirlineById(airlineIds[0]);
                }
                if (!jsonObject.isNull("rtnAirlineId")) {
                    airlineIds[1] = jsonObject.getString("rtnAirlineId");
                    airlines[1] = at.getAirlineById(airlineIds[1]);
                }

                if (!jsonObject.isNull("dptCode")) {
                    codes[0] = jsonObject.getString("dptCode");
                }

                if (!jsonObject.isNull("rtnCode")) {
                    codes[1] = jsonObject.getString("rtnCode");
                }

                if (!jsonObject.isNull("dptTrsCode")) {
                    trsCodes[0] = jsonObject.getString("dptTrsCode");
                }

                if (!jsonObject.isNull("rtnTrsCode")) {
                    trsCodes[1] = jsonObject.getString("rtnTrsCode");
                }

                // Missing price bounds become 0 here. The -1 sentinel therefore survives only if
                // the JSON was null or a required key threw earlier in the constructor.
                minPrices[0] = jsonObject.optDouble("dptMinPrice", 0);
                minPrices[1] = jsonObject.optDouble("rtnMinPrice", 0);
                maxPrices[0] = jsonObject.optDouble("dptMaxPrice", 0);
                maxPrices[1] = jsonObject.optDouble("rtnMaxPrice", 0);

                // Both operator keys are required: getString throws for a missing key. Everything
                // after this point, including the conversion flags and the discount types, then
                // keeps its default, and types stays -1.
                parseOperator(0, jsonObject.getString("dptOperator"));
                parseOperator(1, jsonObject.getString("rtnOperator"));

                // Only the exact value 1 enables round trip. An absent key (-1), 0 or any other
                // number leaves roundTrip false.
                int isRoundtrip = jsonObject.optInt("isRoundtrip", -1);
                // isConv defaults to 1, so noConversion is set only by an explicit 0.
                int isConv = jsonObject.optInt("isConv", 1);
                // BigDecimal.valueOf goes through the double's shortest string form, so 0.1 is
                // stored as 0.1 rather than its binary expansion.
                convValue= BigDecimal.valueOf(jsonObject.optDouble("convValue", 0));
                // Like isRoundtrip, only an explicit 1 turns on percentage conversion.
                int convIsPercentage = jsonObject.optInt("convIsPercentage", 0);
                if (isRoundtrip == 1) {
                    roundTrip = true;
                }
                if (isConv == 0) {
                    noConversion = true;
                }
                if (convIsPercentage == 1) {
                    convPercentage = true;
                }

                int dptIsPercentage = jsonObject.optInt("dptIsPercentage", 0);
                int dptFree = jsonObject.optInt("dptFree", 0);

                // Percentage takes precedence: dptFree is ignored when dptIsPercentage is 1.
                if (dptIsPercentage == 1) {
                    types[0] = 0;
                    // optDouble without a default yields NaN when the key is missing.
                    percentValues[0] = jsonObject.optDouble("dptValue");
                } else {
                    if (dptFree == 1) {
                        types[0] = 1;
                    } else {
                        types[0] = 2;
                        fixedValues[0] = jsonObject.optDouble("dptValue");
                    }
                }

                // The return leg uses the same precedence as departure: percentage, then free,
                // then fixed. For example, rtnIsPercentage 0 with rtnFree 1 gives type 1, and
                // fixedValues[1] stays 0.
                int rtnIsPercentage = jsonObject.optInt("rtnIsPercentage", 0);
                int rtnFree = jsonObject.optInt("rtnFree", 0);
                if (rtnIsPercentage == 1) {
                    types[1] = 0;
                    percentValues[1] = jsonObject.optDouble("rtnValue");
                } else {
                    if (rtnFree == 1) {
                        types[1] = 1;
                    } else {
                        types[1] = 2;
                        fixedValues[1] = jsonObject.optDouble("rtnValue");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * null, empty or unknown text leaves operators[i] unchanged.
     */
    private void parseOperator(int i, String val) {
        // Matching is exact: "=" gives 0, "<" 1, ">" 2, "<=" 3, ">=" 4 and "-" 5. A value with
        // spaces around it, such as " <", matches nothing.
        if (val != null && !val.equals("")) {
            if (val.equals("=")) {
                operators[i] = 0;
            } else if (val.equals("<")) {
                operators[i] = 1;
            } else if (val.equals(">")) {
                operators[i] = 2;
            } else if (val.equals("<=")) {
                operators[i] = 3;
            } else if (val.equals(">=")) {
                operators[i] = 4;
            } else if (val.equals("-")) {
                operators[i] = 5;
            }
        }
    }

    public String getCityFrom() {
        return cityFrom;
    }

    /**
     * Returns "" for one-way promos. For round trips it reads the opposite leg, preferring code,
     * then trsCode, then the airline description.
     */
    public String getPromoCode(int i) {
        String promoCode = "";
        // A one-way rule skips the whole lookup and returns the initial empty string.
        if (roundTrip) {
            // the code is taken from the other leg
            int pos = 0;
            // getPromoCode(0) reads index 1, and every other i reads index 0.
            if (i == 0) {
                pos = 1;
            }

            // An empty string counts as absent here, which is why the string arrays start at ""
            // rather than null.
            if (!codes[pos].equals("")) {
                promoCode = codes[pos];
            } else if (!trsCodes[pos].equals("")) {
                promoCode = trsCodes[pos];
            } else if (!airlineIds[pos].equals("")) {
                // Relies on airlines[pos] having been filled from AirlineTable when the id was
                // read.
                promoCode = airlines[pos].getDescription();
            }
        }
        return promoCode;
    }

    public int getType(int i) {
        return types[i];
    }

    public String getCityTo() {
        return cityTo;
    }

    public double getFixedValue(int i) {
        return fixedValues[i];
    }

    public boolean isConvPercentage() {
        return convPercentage;
    }

    public double getPercentValue(int i) {
        return percentValues[i];
    }

    public BigDecimal getConvValue() {
        return convValue;
    }

    public int getPromoId() {
        return promoId;
    }

    /**
     * Returns the 0 to 5 code set by parseOperator, or -1 when no operator was recognised.
     */
    public int getOperator(int i) {
        return operators[i];
    }

    public String getCurrency(int i) {
        return currencies[i];
    }

    public boolean isNoConversion() {
        return noConversion;
    }

    public double getMaxPrice(int i) {
        return maxPrices[i];
    }

    public double getMinPrice(int i) {
        return minPrices[i];
    }

    public String getTrsCode(int i) {
        return trsCodes[i];
    }

    public String getAirlineId(int i) {
        return airlineIds[i];
    }

    public String getCode(int i) {
        return codes[i];
    }
}
