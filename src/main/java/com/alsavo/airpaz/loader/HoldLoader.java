/*
 * Asks the server to hold a booking by its code and delivers the Boolean reply, using the token
 * and member id held by the Airdata application. The result is cached through deliverResult and
 * setHoldResult, and a null reply makes the next start retry.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.HoldApi;
import com.alsavo.airpaz.common.Airdata;

public class HoldLoader extends AsyncTaskLoader<Boolean> {
    private String bookingCode;
    private Boolean holdResult;
    private Airdata app;

    public HoldLoader(Context context, String bookingCode) {
        super(context);
        // The application context must be an Airdata, or this cast throws ClassCastException.
        app = (Airdata) context.getApplicationContext();
        this.bookingCode = bookingCode;
    }

    public Boolean loadHold() {
        HoldApi holdApi = new HoldApi();

        // Token and member id are read when the load runs, not when the loader is built.
        return holdApi.hold(bookingCode, app.getToken(), app.getMemberId());
    }

    public void setHoldResult(Boolean value) {
        if (isReset()) {
            return;
        }
        holdResult = value;
        if (isStarted()) {
            super.deliverResult(holdResult);
        }
    }

    @Override
    public void deliverResult(Boolean data) {
        setHoldResult(data);
    }

    @Override
    public Boolean loadInBackground() {
        return loadHold();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (holdResult != null) {
            setHoldResult(holdResult);
        }
        if (holdResult == null) {
            forceLoad();
        }
    }
}
