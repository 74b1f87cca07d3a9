/*
 * Loads the fares for one route, given by the bundle's from and to codes, and stores the parsed
 * group's entries in resultCache under the group's name, the cache FareSearchTask reads by route
 * key. A null group leaves the cache unchanged.
 */
package com.alsavo.airpaz;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.alsavo.airpaz.common.FareGroup;
import com.alsavo.airpaz.loader.FareMapLoader;

class ResultRouteLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final ResultActivity activity;

    ResultRouteLoaderCallbacks(ResultActivity argActivity) {
        this.activity = argActivity;
    }

    public void handleRouteResult(Loader loader, FareGroup fareGroup) {
        if (fareGroup != null) {
            this.activity.resultCache.put(fareGroup.getName(), fareGroup.getEntries());
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new FareMapLoader(this.activity, args.getString("from"), args.getString("to"));
    }

    @Override
    public void onLoadFinished(Loader loader, Object dataObj) {
        handleRouteResult(loader, (FareGroup) dataObj);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
