/*
 * Loads the per-journey flight search results for the result screen and, when they arrive, either
 * disables search or starts the crawls. An empty or null list, a null first entry or a first entry
 * with no keyed flights disables search. Otherwise selection is enabled, the current step's
 * selection and airline filters are reset, and crawls start for journey 0 and, on step 1, for
 * journey 1 as well.
 */
package com.alsavo.airpaz;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.loader.SearchFlightLoader;

import java.util.List;

class ResultListLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final ResultActivity activity;

    ResultListLoaderCallbacks(ResultActivity argActivity) {
        this.activity = argActivity;
    }

    public void handleResultsList(Loader loader, List results) {
        // The list is stored and the results fragment updated before any check, so even a null or
        // empty list replaces the previous one.
        this.activity.flightResultsList = results;
        this.activity.updateResultsFragment();
        if (this.activity.flightResultsList == null || this.activity.flightResultsList.size() <= 0) {
            this.activity.disableSearch();
            return;
        }
        FlightSearchResult first = (FlightSearchResult) this.activity.flightResultsList.get(0);
        if (first == null) {
            this.activity.disableSearch();
        } else if (first.getFlightsByKey().size() == 0) {
            this.activity.disableSearch();
        } else {
            this.activity.onSelectionReady();
            // On step 2 the current step is never used as an index into the list, and the summary
            // is shown after the journey 0 crawl starts.
            if (this.activity.currentStep != 2) {
                ((FlightSearchResult) this.activity.flightResultsList.get(this.activity.currentStep)).deselectAll();
                this.activity.setAirlineFilters(((FlightSearchResult) this.activity.flightResultsList.get(this.activity.currentStep)).getAirlines());
            }
            this.activity.startCrawl(0, null);
            if (this.activity.currentStep == 1) {
                if (this.activity.selectedFlights[0] != null) {
                    // For the journey 1 crawl, the outbound flight's class name is passed only
                    // when an outbound is selected and its trip type is not 3; otherwise null is
                    // passed.
                    if (this.activity.selectedFlights[0].getTripType() == 3) {
                        this.activity.startCrawl(1, null);
                    } else {
                        this.activity.startCrawl(1, this.activity.selectedFlights[0].getClassName(0));
                    }
                } else {
                    this.activity.startCrawl(1, null);
                }
            } else if (this.activity.currentStep == 2) {
                this.activity.showSummaryStep();
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // 1 for round-trip and 0 for any other trip type.
        int roundTrip = this.activity.tripType.equals("round-trip") ? 1 : 0;
        return new SearchFlightLoader(this.activity, roundTrip, this.activity.fromCodes, this.activity.toCodes, this.activity.departDateCompact, this.activity.returnDateCompact, this.activity.adultCount, this.activity.childCount, this.activity.infantCount);
    }

    @Override
    public void onLoadFinished(Loader loader, Object dataObj) {
        handleResultsList(loader, (List) dataObj);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
