/*
 * Creates the booking loader for the flights selected on the result screen and, when it delivers,
 * either reports a failed booking or hands the booking on to the passenger data screen. The loader
 * gets the trip kind, currency, language, member id, order count and selected flights from the
 * activity's state.
 */
package com.alsavo.airpaz;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.widget.Toast;

import com.alsavo.airpaz.common.Booking;
import com.alsavo.airpaz.loader.BookingLoader;

class ResultBookingLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final ResultActivity activity;

    ResultBookingLoaderCallbacks(ResultActivity resultactivity) {
        activity = resultactivity;
    }

    public void deliverBooking(Loader loader, Booking booking) {
        activity.progressDialog.dismiss();
        // A null booking shows a short error toast and destroys the loader with id 400, so a later
        // request with that id builds a fresh loader instead of getting the same null result
        // again.
        if (booking == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.er_failed_book), Toast.LENGTH_SHORT).show();
            activity.getLoaderManager().destroyLoader(400);
        } else {
            // The result screen is finished before the passenger data screen starts, so Back from
            // there does not return to it.
            activity.finish();
            Intent intent = new Intent(activity, PassdataActivity.class);
            int tripType;
            // Trip type is sent as 0 for one-way and 1 for anything else, while onCreateLoader
            // sends 1 only for round-trip.
            if (activity.tripType.equals("one-way")) {
                tripType = 0;
            } else {
                tripType = 1;
            }
            intent.putExtra("com.alsavo.airpaz.prefix.tripType", tripType);
            intent.putExtra("com.alsavo.airpaz.prefix.totalOrders", activity.totalOrders);
            intent.putExtra("com.alsavo.airpaz.prefix.lastFlightDate", activity.lastDate.getTime());
            intent.putExtra("com.alsavo.airpaz.prefix.flight", activity.selectedFlights);
            intent.putExtra("com.alsavo.airpaz.prefix.booking", booking);
            activity.startActivity(intent);
        }
    }

    public android.content.Loader onCreateLoader(int i, Bundle bundle) {
        int roundTrip;
        if (activity.tripType.equals("round-trip")) {
            roundTrip = 1;
        } else {
            roundTrip = 0;
        }
        return new BookingLoader(activity, roundTrip, activity.airData.getCurrencyCode(), activity.airData.getLanguage2(), activity.airData.getMemberId(), activity.totalOrders, activity.selectedFlights);
    }

    public void onLoadFinished(Loader loader, Object obj) {
        deliverBooking(loader, (Booking) obj);
    }

    public void onLoaderReset(Loader loader) {
    }
}
