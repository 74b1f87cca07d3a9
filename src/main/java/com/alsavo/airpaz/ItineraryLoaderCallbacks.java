/*
 * Drives the hold request for an ItineraryActivity, writing its progressDialog and reading its
 * booking code and loaderCallbacks fields. onCreateLoader opens a blocking progress dialog, which
 * onLoadFinished dismisses before acting on the Boolean result. The loader is then destroyed, and
 * on success loader 402 is restarted with the activity's own callbacks.
 */
package com.alsavo.airpaz;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.os.Bundle;
import android.widget.Toast;

import com.alsavo.airpaz.loader.HoldLoader;

/**
 * Callbacks of loader 403, which holds the booking. A held booking is loaded again through
 * loader 402.
 */
class ItineraryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final ItineraryActivity activity;

    ItineraryLoaderCallbacks(ItineraryActivity argActivity) {
        this.activity = argActivity;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), true);
        return new HoldLoader(activity, activity.airpazCode);
    }

    @Override
    public void onLoadFinished(Loader loader, Object dataObj) {
        activity.progressDialog.dismiss();
        // The loader is destroyed before the result is handled, so a later initLoader or
        // restartLoader for 403 builds a new HoldLoader instead of handing back this finished
        // result.
        activity.getLoaderManager().destroyLoader(403);
        // Unboxing requires the loader to deliver a non-null Boolean.
        if ((Boolean) dataObj) {
            Toast.makeText(activity, activity.getString(R.string.info_success_hold), Toast.LENGTH_SHORT).show();
            activity.getLoaderManager().restartLoader(402, null, activity.loaderCallbacks);
        } else {
            Toast.makeText(activity, activity.getString(R.string.er_failed_hold), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
