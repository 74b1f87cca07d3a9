/*
 * The loader runs loadItems off the main thread through loadInBackground and keeps the last list
 * in items. deliverResult routes through setItems, which drops results after a reset and forwards
 * them only while started. onStartLoading redelivers a held list, or forces a load when none is
 * held.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.CustomerApi;
import com.alsavo.airpaz.common.Airdata;

import java.util.List;

/**
 * Loads the customer list for the current user, looked up by the session token and member
 * id. The application context must be an Airdata.
 */
public class ListDataLoader extends AsyncTaskLoader<List> {
    private List items;

    public ListDataLoader(Context context) {
        super(context);
    }

    public List loadItems() {
        Airdata application = (Airdata) getContext().getApplicationContext();

        CustomerApi customerApi = new CustomerApi();
        // Token and member id are read when the load runs, so they reflect the login state at that
        // moment.
        return customerApi.getCustomers(application.getToken(), application.getMemberId());
    }

    public void setItems(List value) {
        if (isReset()) {
            return;
        }
        items = value;
        if (isStarted()) {
            super.deliverResult(items);
        }
    }

    @Override
    public void deliverResult(List data) {
        setItems(data);
    }

    @Override
    public List loadInBackground() {
        return loadItems();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (items != null) {
            setItems(items);
        }
        if (items == null) {
            forceLoad();
        }
    }
}
