/*
 * Fetches fares for an origin and destination pair and parses the JSON object reply into a
 * FareGroup named after the two strings joined. parseFares is static and usable on its own: each
 * object key may list several codes joined by hyphens, and every code maps to its own Surcharge
 * built from that key's Currency and Value. The loader caches its FareGroup through deliverResult
 * and setFareResult, so later starts redeliver it instead of fetching again.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.ConvenientApi;
import com.alsavo.airpaz.common.FareGroup;
import com.alsavo.airpaz.common.Surcharge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FareMapLoader extends AsyncTaskLoader<FareGroup> {
    static public FareGroup parseFares(String name, String jsonString) {
        Map<String, Surcharge> fareMap = null;

        // A null, empty or "[]" reply leaves the map null, so the FareGroup carries no map rather
        // than an empty one.
        if (jsonString != null && !jsonString.equals("") && !jsonString.trim().equals("[]")) {
            fareMap = new HashMap<String, Surcharge>();

            try {
                JSONObject json = new JSONObject(jsonString);

                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    // A key "A-B" yields entries for both "A" and "B". A code that appears under
                    // two keys keeps the value of whichever key is iterated last.
                    for (String code : key.split("-")) {
                        JSONObject price = json.getJSONObject(key);
                        Surcharge value = new Surcharge(price.getString("Currency"), price.getString("Value"));
                        fareMap.put(code, value);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply still returns a FareGroup holding whatever entries were added
                // before the error, possibly an empty map.
                e.printStackTrace();
            }
        }

        return new FareGroup(name, fareMap);
    }

    private String origin;
    private String destination;
    private FareGroup fareResult;

    public FareMapLoader(Context context, String origin, String destination) {
        super(context);
        this.origin = origin;
        this.destination = destination;
    }

    public FareGroup loadFares() {
        ConvenientApi convenientApi = new ConvenientApi();
        String jsonFare = convenientApi.getConvenient(origin, destination);

        // The group name is origin followed directly by destination, with no separator.
        return FareMapLoader.parseFares(origin + destination, jsonFare);
    }

    public void setFareResult(FareGroup value) {
        if (isReset()) {
            return;
        }
        fareResult = value;
        if (isStarted()) {
            super.deliverResult(fareResult);
        }
    }

    @Override
    public void deliverResult(FareGroup data) {
        setFareResult(data);
    }

    @Override
    public FareGroup loadInBackground() {
        return loadFares();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // loadFares never returns null, so once a load completes, its result is redelivered on
        // every later start.
        if (fareResult != null) {
            setFareResult(fareResult);
        }
        if (fareResult == null) {
            forceLoad();
        }
    }
}
