/*
 * Submits a flight booking request in the background and turns the JSON reply into a Booking
 * holding baggage options, saved contacts and passengers. loadInBackground calls fetchBooking,
 * which also records in shared preferences whether the trip has domestic or international legs.
 * deliverResult, setBooking and onStartLoading together cache the last result. A non-null result
 * is redelivered on the next start, while a null one makes the next start load again. Results
 * arriving after a reset are dropped.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.api.BookingApi;
import com.alsavo.airpaz.common.Baggage;
import com.alsavo.airpaz.common.Booking;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.common.Flight;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingLoader extends AsyncTaskLoader<Booking> {
    private Context context;
    /**
     * Index 0 is the departing flight and index 1 the return. The array needs at least two slots,
     * and slot 1 may be null for a one-way trip.
     */
    private Flight[] flights;
    private String currency;
    private String language;
    private int memberId;
    /**
     * Stays "one-way" unless the constructor receives a trip type of 1.
     */
    private String tripType = "one-way";
    private String totalOrders;
    /**
     * Last result delivered, which onStartLoading redelivers instead of loading again.
     */
    private Booking booking;

    public BookingLoader(Context context, int tripType, String currency, String language, int memberId, int totalOrders, Flight[] flights) {
        super(context);
        this.context = context;
        this.flights = flights;
        this.currency = currency;
        this.language = language;
        this.memberId = memberId;
        // Only 1 selects round-trip; 0 or any other value keeps the one-way default.
        if (tripType == 1) {
            this.tripType = "round-trip";
        }
        // Kept as text because submitBooking takes the order count as a string; for example, 2
        // becomes "2".
        this.totalOrders = totalOrders + "";
    }

    /**
     * Maps a baggage option's type text to a stop index: "departStop" gives 1, "return" gives 2
     * and "returnStop" gives 3. Null or any other text gives 0.
     */
    private int parseStopType(String strStopType) {
        int stopType = 0;

        if (strStopType != null) {
            if (strStopType.equals("departStop")) {
                stopType = 1;
            } else if (strStopType.equals("return")) {
                stopType = 2;
            } else if (strStopType.equals("returnStop")) {
                stopType = 3;
            }
        }

        return stopType;
    }

    /**
     * Builds the summaries of both legs, posts them with the constructor values, then parses the
     * reply in a fixed order: zones, baggage, customers and passengers. A null or empty reply, or
     * any JSONException, yields null.
     */
    public Booking fetchBooking() {
        Booking _booking = new Booking();
        BookingApi bookingApi = new BookingApi();
        String depart = this.flights[0].buildSummary();
        String rtrn = (this.flights[1] != null) ? this.flights[1].buildSummary() : "";
        String jsonResponse = bookingApi.submitBooking(this.currency, this.memberId, this.tripType, this.totalOrders, depart, rtrn, this.language);

        if (jsonResponse != null && !jsonResponse.equals("")) {
            try {
                JSONObject json = new JSONObject(jsonResponse);
                JSONObject zone = json.getJSONObject("zone");
                JSONArray dpts = zone.getJSONArray("dpt");

                // Zone flags go into the main preferences file. Both flags are cleared first so
                // that flags from an earlier search do not survive. Each flag is then raised if
                // any listed zone matches. For example, dpt ["dom"] with rtn ["int"] on a round
                // trip leaves both flags true.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.main_pref), 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean(context.getString(R.string.pref_zone_domestic), false);
                editor.putBoolean(context.getString(R.string.pref_zone_international), false);

                for (int i = 0; i < dpts.length(); i++) {
                    if (dpts.get(i).equals("dom")) {
                        editor.putBoolean(context.getString(R.string.pref_zone_domestic), true);
                    }

                    if (dpts.get(i).equals("int")) {
                        editor.putBoolean(context.getString(R.string.pref_zone_international), true);
                    }
                }

                // The "rtn" array is read only for round trips. If it is absent there, the
                // JSONException discards the whole booking.
                if (tripType.equals("round-trip")) {
                    JSONArray rtrns = zone.getJSONArray("rtn");
                    for (int i = 0; i < rtrns.length(); i++) {
                        if (rtrns.get(i).equals("dom")) {
                            editor.putBoolean(context.getString(R.string.pref_zone_domestic), true);
                        }

                        if (rtrns.get(i).equals("int")) {
                            editor.putBoolean(context.getString(R.string.pref_zone_international), true);
                        }
                    }
                }

                // Committed before baggage and customer parsing. A later JSONException therefore
                // still leaves the new zone flags saved, even though null is returned.
                editor.commit();

                // baggageOption is required. Each entry's result is either an array of priced
                // details or plain text, and an entry with neither is skipped.
                JSONArray baggageOptions = json.getJSONArray("baggageOption");

                for (int i = 0; i < baggageOptions.length(); i++) {
                    JSONObject o = baggageOptions.getJSONObject(i);

                    String type = o.optString("type");
                    JSONArray result = o.optJSONArray("result");
                    String date = o.optString("key");

                    // Every detail field is read with getString or getDouble, so one missing field
                    // fails the whole parse.
                    if (result != null) {
                        Baggage baggage = new Baggage(date, parseStopType(type));

                        for (int j = 0; j < result.length(); j++) {
                            JSONObject baggageObject = result.getJSONObject(j);

                            baggage.addDetail(
                                    baggageObject.getString("Description"),
                                    baggageObject.getString("CrawlCurr"),
                                    baggageObject.getString("SellCurr"),
                                    baggageObject.getDouble("CrawlValue"),
                                    baggageObject.getDouble("SellValue")
                            );
                        }

                        _booking.addBaggage(baggage);
                    } else {
                        String baggageString = o.optString("result", "");

                        if (!baggageString.equals("")) {
                            _booking.addBaggage(date, parseStopType(type), baggageString);
                        }
                    }
                }

                // customerList and passengerList are optional; when one is absent, the matching
                // setter is not called. Contacts are parsed with the flag false and passengers
                // with true, and both lists are sorted by full name.
                JSONArray arrayCustomerList = json.optJSONArray("customerList");
                if (arrayCustomerList != null) {
                    ArrayList<Contact> contacts = new ArrayList<Contact>();
                    for (int i = 0; i < arrayCustomerList.length(); i++) {
                        JSONObject contactObject = arrayCustomerList.getJSONObject(i);
                        Contact contact = Contact.fromJson(contactObject, false);
                        contacts.add(contact);
                    }

                    if (contacts != null) {
                        Collections.sort(contacts, new ContactNameComparator(this));
                    }
                    _booking.setContacts(contacts);
                }

                JSONArray arrayPassengerList = json.optJSONArray("passengerList");
                if (arrayPassengerList != null) {
                    ArrayList<Contact> passengers = new ArrayList<Contact>();
                    for (int i = 0; i < arrayPassengerList.length(); i++) {
                        JSONObject passengerObject = arrayPassengerList.getJSONObject(i);
                        Contact passenger = Contact.fromJson(passengerObject, true);
                        passengers.add(passenger);
                    }

                    if (passengers != null) {
                        Collections.sort(passengers, new ContactNameComparator(this));
                    }
                    _booking.setPassengers(passengers);
                }
            } catch (JSONException e) {
                // Any parse failure discards everything parsed so far, and the caller only sees
                // null.
                e.printStackTrace();
                _booking = null;
            }
        } else {
            _booking = null;
        }

        return _booking;
    }

    /**
     * Central delivery path: it drops results once the loader is reset, caches the value even
     * while stopped, and forwards it only when started.
     */
    public void setBooking(Booking value) {
        if (isReset()) {
            return;
        }
        booking = value;
        if (isStarted()) {
            super.deliverResult(booking);
        }
    }

    @Override
    public void deliverResult(Booking result) {
        setBooking(result);
    }

    @Override
    public Booking loadInBackground() {
        return fetchBooking();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A cached non-null booking is redelivered without a network call. A null cache, including
        // one left by a failed load, triggers a fresh load.
        if (booking != null) {
            setBooking(booking);
        }
        if (booking == null) {
            forceLoad();
        }
    }
}
