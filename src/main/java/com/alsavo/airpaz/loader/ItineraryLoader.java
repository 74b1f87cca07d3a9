/*
 * Turns a booking detail JSON reply into an Itinerary with its contact, passengers, flights,
 * prices, baggage and totals. loadItinerary fetches the detail, falls back to the copy in
 * OrdersTable, and parses the text with the static parseItinerary. deliverResult, setItinerary and
 * onStartLoading cache the last itinerary and redeliver it, loading only when none is held.
 */
package com.alsavo.airpaz.loader;

import android.annotation.SuppressLint;
import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.BookingDetailApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Baggage;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.common.PaymentPrice;
import com.alsavo.airpaz.database.OrdersTable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one booking's itinerary from the server and falls back to a stored copy when the server
 * returns null. For users not logged in, it stores replies owned by the guest member id.
 */
public class ItineraryLoader extends AsyncTaskLoader<Itinerary> {
    private String bookingCode;
    private String token;
    private String email;
    private Context context;
    private Itinerary itinerary;
    private Airdata app;

    /**
     * Only itineraries owned by this member id, the guest's, are stored locally.
     */
    private int guestMemberId = 25;
    private int memberId = -1;
    private int agent = 0;

    /**
     * Parses one booking JSON text. Fields read with get methods are required, while opt fields
     * fall back to null, false or 0. Any exception is printed and swallowed. A failure before the
     * Itinerary is built returns null. A later failure returns the partly filled itinerary,
     * missing every step after the failing field.
     */
    public static Itinerary parseItinerary(String value) {
        Itinerary _itinerary = null;

        try {
            JSONObject bookingJSON = new JSONObject(value);

            String bookingId = bookingJSON.getString("code");

            JSONObject status = bookingJSON.getJSONObject("status");
            JSONObject order = bookingJSON.getJSONObject("order");
            JSONObject contactInfo = bookingJSON.getJSONObject("contact");
            // Only presence matters for payment and refund. Any payment array, even an empty one,
            // marks the itinerary paid. Any refund array, or Failed being true, marks it refunded.
            JSONArray payment = bookingJSON.optJSONArray("payment");
            JSONArray passenger = bookingJSON.getJSONArray("passenger");
            JSONArray refund = bookingJSON.optJSONArray("refund");
            boolean failed = bookingJSON.getBoolean("Failed");

            JSONObject baggage = order.optJSONObject("baggage");
            JSONObject total = order.getJSONObject("total");
            JSONArray flight = order.getJSONArray("flight");
            JSONArray arrayPrice = order.optJSONArray("price");
            JSONObject rebate = order.optJSONObject("rebate");

            // isoldformat selects the price source used below: per-passenger-type entries from
            // order.price, or a single entry from order.total.
            boolean oldFormat = order.optBoolean("isoldformat", false);
            boolean hastransit = order.optBoolean("hastransit", false);

            String hold = status.getString("RcvStatus");

            // Only the exact lowercase text "hold" counts as held.
            boolean isHold = hold.equals("hold");

            //Build booking
            _itinerary = new Itinerary(
                    bookingId,
                    status.getString("bookstatus"),
                    order.getString("curr"),
                    bookingJSON.getBoolean("bookhold"),
                    isHold
            );

            _itinerary.setAdultCount(bookingJSON.getInt("adult"));
            _itinerary.setChildCount(bookingJSON.getInt("child"));
            _itinerary.setInfantCount(bookingJSON.getInt("infant"));
            _itinerary.setMmId(bookingJSON.getInt("MmID"));

            if (failed || refund != null) {
                _itinerary.setRefunded(true);
            }
            if (payment != null) {
                _itinerary.setPaid(true);
            }

            _itinerary.setPayUrl(bookingJSON.getString("payurl"));

            // The booking contact is built with id 0 from the contact object, separately from the
            // passenger list.
            final Contact c = new Contact(0);

            c.setFirstName(contactInfo.getString("firstname"));
            c.setLastName(contactInfo.getString("lastname"));
            c.setTitle(contactInfo.getString("title"));
            c.setMobile(contactInfo.getString("mobile"));
            c.setEmail(contactInfo.getString("email"));

            _itinerary.setContact(c);

            for (int j = 0; j < passenger.length(); j++) {
                JSONObject contact = passenger.getJSONObject(j);

                final Contact k = Contact.fromJson(contact, true);

                _itinerary.addPassenger(k);
            }

            BigDecimal totalRebate = BigDecimal.ZERO;

            // Slot 0 takes departure time, terminal, airport code and airport name, and slot 1
            // takes the arrival values. A transit fills carrier and segment slot 1, time slots 2
            // and 3, and airport slot 2.
            for (int i = 0; i < flight.length(); i++) {
                JSONObject f = flight.getJSONObject(i);

                Flight s = new Flight();
                s.setSegment(f.getString("airline"), "", "", 0);
                s.setReference(f.getString("bookcode"));
                s.setStatus(f.getString("status"));
                s.setCarrier(f.getString("flightcode"), 0);
                s.setExpireTime(f.optInt("expiretime", 0));
                s.setDateTime(f.getString("departtime"), 0);
                s.setDateTime(f.getString("arrivetime"), 1);
                s.setTerminal(f.optString("departterminal"), 0);
                s.setTerminal(f.optString("arriveterminal"), 1);
                s.setAirportCode(f.getString("fromCode"), 0);
                s.setAirportCode(f.getString("toCode"), 1);
                s.setAirportName(f.getString("fromName"), 0);
                s.setAirportName(f.getString("toName"), 1);

                // Transit data is read only when order.hastransit is true and the flight has a
                // transit object. A missing transit field becomes empty text.
                if (hastransit) {
                    JSONObject transit = f.optJSONObject("transit");
                    if (transit != null) {
                        s.setCarrier(transit.optString("flightcode"), 1);
                        s.setSegment(transit.optString("airline"), "", "", 1);
                        s.setDateTime(transit.optString("departtime"), 2);
                        s.setDateTime(transit.optString("arrivetime"), 3);
                        s.setAirportCode(transit.optString("from"), 2);
                        s.setAirportName(transit.optString("fromName"), 2);
                    }
                }

                // The rebate object is keyed by flight code, and each flight adds its own value,
                // or 0 when absent. For example, rebates 5 and 3 on two flights give a total of 8.
                if (rebate != null) {
                    totalRebate = totalRebate.add(BigDecimal.valueOf(rebate.optDouble(f.getString("flightcode"), 0)));
                }

                _itinerary.addFlight(s);
            }

            _itinerary.setRebate(totalRebate);

            // In the new format order.price must exist. If it is absent, the NullPointerException
            // is caught by the handler below, and the itinerary is returned without prices,
            // baggage or totals.
            if (!oldFormat) {
                for (int i = 0; i < arrayPrice.length(); i++) {
                    JSONObject priceJson = arrayPrice.getJSONObject(i);
                    if (priceJson != null) {
                        // Each entry requires convenience. The adult, child and infant blocks fill
                        // price slots 0, 1 and 2. A missing component reads as 0, and a missing
                        // block leaves its slot unset.
                        PaymentPrice paymentPrice = new PaymentPrice(priceJson.getDouble("convenience"));
                        JSONObject adult = priceJson.optJSONObject("adult");
                        if (adult != null) {
                            paymentPrice.setPrice(
                                    0,
                                    adult.optDouble("fare", 0),
                                    adult.optDouble("tax", 0),
                                    adult.optDouble("fuel", 0),
                                    adult.optDouble("insurance", 0),
                                    adult.optDouble("service", 0),
                                    adult.optDouble("other", 0)
                            );
                        }

                        JSONObject child = priceJson.optJSONObject("child");
                        if (child != null) {
                            paymentPrice.setPrice(
                                    1,
                                    child.optDouble("fare", 0),
                                    child.optDouble("tax", 0),
                                    child.optDouble("fuel", 0),
                                    child.optDouble("insurance", 0),
                                    child.optDouble("service", 0),
                                    child.optDouble("other", 0)
                            );
                        }

                        JSONObject infant = priceJson.optJSONObject("infant");
                        if (infant != null) {
                            paymentPrice.setPrice(
                                    2,
                                    infant.optDouble("fare", 0),
                                    infant.optDouble("tax", 0),
                                    infant.optDouble("fuel", 0),
                                    infant.optDouble("insurance", 0),
                                    infant.optDouble("service", 0),
                                    infant.optDouble("other", 0)
                            );
                        }

                        _itinerary.addPaymentPrice(paymentPrice);
                    }
                }
            } else {
                //For older version
                PaymentPrice paymentPrice = new PaymentPrice(total.getDouble("convenience"));
                // Old-format orders carry only totals, so they fill slot 0 alone, and every
                // component is required there.
                paymentPrice.setPrice(
                        0,
                        total.getDouble("fare"),
                        total.getDouble("tax"),
                        total.getDouble("fuel"),
                        total.getDouble("insurance"),
                        total.getDouble("service"),
                        total.getDouble("other")
                );
                _itinerary.addPaymentPrice(paymentPrice);
            }

            // Each baggage key gets its own list, built from the val and price of every entry
            // under that key.
            if (baggage != null) {
                Iterator<String> iterator = baggage.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    JSONArray arrayBaggage = baggage.getJSONArray(key);

                    List<Baggage> baggageList = new ArrayList<Baggage>();

                    for (int j = 0; j < arrayBaggage.length(); j++) {
                        JSONObject j_baggage = arrayBaggage.getJSONObject(j);

                        baggageList.add(new Baggage(j_baggage.getString("val"), j_baggage.getDouble("price")));
                    }

                    _itinerary.putBaggage(key, baggageList);
                }
            }

            // Totals always come from order.total in both formats. Only promovalue is optional,
            // and it defaults to 0.
            _itinerary.setFare(BigDecimal.valueOf(total.getDouble("fare")));
            _itinerary.setTax(BigDecimal.valueOf(total.getDouble("tax")));
            _itinerary.setFuel(BigDecimal.valueOf(total.getDouble("fuel")));
            _itinerary.setInsurance(BigDecimal.valueOf(total.getDouble("insurance")));
            _itinerary.setService(BigDecimal.valueOf(total.getDouble("service")));
            _itinerary.setOther(BigDecimal.valueOf(total.getDouble("other")));
            _itinerary.setBaggage(BigDecimal.valueOf(total.getDouble("baggage")));
            _itinerary.setConvenience(BigDecimal.valueOf(total.getDouble("convenience")));
            _itinerary.setPromoValue(BigDecimal.valueOf(order.optDouble("promovalue", 0)));

            // Runs after every component is set, so any earlier failure leaves the total
            // uncomputed.
            _itinerary.calculateTotal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _itinerary;
    }

    /**
     * token, email, memberId and agent go unchanged into the detail request. The application
     * context must be an Airdata.
     */
    public ItineraryLoader(Context context, String bookingCode, String token, String email, int memberId, int agent) {
        super(context);
        this.context = context;
        this.bookingCode = bookingCode;
        this.token = token;
        this.email = email;
        this.memberId = memberId;
        this.agent = agent;

        app = (Airdata) context.getApplicationContext();
    }

    /**
     * Asks the server first and reads the stored row in every case, but uses the stored row only
     * when the server reply is null. A non-null reply is never swapped for the stored copy, even
     * if it fails to parse and yields null.
     */
    @SuppressLint("SimpleDateFormat")
    public Itinerary loadItinerary() {
        BookingDetailApi bookingDetailApi = new BookingDetailApi();

        //Not login > Get Data From Local
        OrdersTable orderTable = new OrdersTable(context);

        //Get From Backend
        String jsonResponse = bookingDetailApi.getDetail(bookingCode, token, agent, memberId, email);

        Itinerary _itinerary = null;
        String detail = orderTable.getOrders(bookingCode);

        if (jsonResponse == null) {
            //Get from Local
            if (detail != null && !detail.equals("")) {
                // An empty stored text is treated like no copy, so the result stays null.
                _itinerary = parseItinerary(detail);
            }
        } else {
            _itinerary = parseItinerary(jsonResponse);

            // Only users not logged in store replies, and only when the owner's member id equals
            // guestMemberId. The row is inserted when none exists, otherwise replaced.
            // The timestamp uses "yyyy-MM-dd HH:mm:ss" in the English locale.
            if (!app.isLoggedIn() && _itinerary != null && _itinerary.getGuestId() == guestMemberId) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Calendar c = Calendar.getInstance();
                // An empty stored text counts as an existing row here and is replaced, even though
                // the fallback above could not use it.
                if (detail == null) {
                    orderTable.insertOrders(bookingCode, df.format(c.getTime()), jsonResponse);
                } else { //Update / replace data in local DB
                    orderTable.saveOrders(bookingCode, df.format(c.getTime()), jsonResponse);
                }
            }
        }

        return _itinerary;
    }

    public void setItinerary(Itinerary value) {
        if (isReset()) {
            return;
        }
        itinerary = value;
        if (isStarted()) {
            super.deliverResult(itinerary);
        }
    }

    @Override
    public void deliverResult(Itinerary data) {
        setItinerary(data);
    }

    @Override
    public Itinerary loadInBackground() {
        return loadItinerary();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A held itinerary is redelivered without a request; a null result from the last load
        // makes this start load again.
        if (itinerary != null) {
            setItinerary(itinerary);
        }
        if (itinerary == null) {
            forceLoad();
        }
    }
}
