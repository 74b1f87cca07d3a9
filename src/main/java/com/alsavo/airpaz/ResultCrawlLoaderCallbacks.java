/*
 * Builds a flight search loader for each crawl request from its bundle and merges each finished
 * crawl into the result screen's state. One-stop crawls come as pairs of legs tracked in
 * onestopCrawlValid: a pair with fares on both legs selects the flight and starts a
 * FareSearchTask, while a leg without a fare shows an unavailable dialog. Each non-null result
 * then adds its airlines to the filter list, may count down pendingCrawls and may refresh the
 * visible list. Crawl flags are reset once no crawls remain and the summary step is not showing.
 */
package com.alsavo.airpaz;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.common.SearchCriteria;
import com.alsavo.airpaz.loader.FlightSearchLoader;

/*
* callbacks of the crawl loaders of the result page
*
*/
class ResultCrawlLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    /**
     * Activity whose crawl arrays, counters, step and result list these callbacks read and write.
     */
    final ResultActivity activity;

    ResultCrawlLoaderCallbacks(ResultActivity resultactivity) {
        activity = resultactivity;
    }

    /**
     * Runs with the loader's result on the main thread. A null result only decrements
     * pendingCrawls, with no above-zero check, and the <= 0 test at the end still treats a
     * negative count as finished.
     */
    public void handleCrawlResult(Loader loader, SearchCriteria searchcriteria) {
        if (searchcriteria != null) {
            // Results with a non-zero crawl flight type update onestopCrawlValid, indexed by
            // getUiType() and then getLegIndex().
            if (searchcriteria.getCrawlFlightType() != 0) {
                if (searchcriteria.isFareFound()) {
                    activity.onestopCrawlValid[searchcriteria.getUiType()][searchcriteria.getLegIndex()] = true;
                    // Fare search starts only once both cells [getUiType()][0] and
                    // [getUiType()][1] are set, that is after both results of the pair arrive.
                    if(activity.onestopCrawlValid[searchcriteria.getUiType()][0] && activity.onestopCrawlValid[searchcriteria.getUiType()][1]){
                        activity.hideOnestopLoading();
                        activity.selectFlight(searchcriteria.getUiType(), searchcriteria.getFlightIndex());
                        // The two Integers are the journey index and the flight's position, the
                        // pair FareSearchTask reads as args[0] and args[1].
                        FareSearchTask fareSearchTask = new FareSearchTask(activity);
                        // From API 11 the thread pool executor is named so this fare task runs in
                        // parallel rather than queuing behind other AsyncTasks on the serial
                        // default; older versions only offer execute().
                        if (Build.VERSION.SDK_INT >= 11)
                            fareSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{searchcriteria.getUiType(), searchcriteria.getFlightIndex()});
                        else
                            fareSearchTask.execute(new Integer[]{searchcriteria.getUiType(), searchcriteria.getFlightIndex()});
                    }
                }else{
                    // A leg without a fare marks both cells of its ui type, so the pair counts as
                    // settled.
                    activity.onestopCrawlValid[searchcriteria.getUiType()][0] = true;
                    activity.onestopCrawlValid[searchcriteria.getUiType()][1] = true;
                    // Leg 0 failing resets the leg 1 loader and the reverse, with the id taken
                    // from onestopCrawlIds for the same ui type.
                    if(searchcriteria.getLegIndex() == 0){
                        activity.getLoaderManager().getLoader(activity.onestopCrawlIds[searchcriteria.getUiType()][1]).reset();
                    }else{
                        activity.getLoaderManager().getLoader(activity.onestopCrawlIds[searchcriteria.getUiType()][0]).reset();
                    }
                    activity.hideOnestopLoading();
                    // The dialog cannot be cancelled, so it closes only through OK, whose listener
                    // shows the step of this ui type and moves the pager back to its first page.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final int step = searchcriteria.getUiType();
                    builder.setMessage(R.string.er_1stop_unavail).setPositiveButton(R.string.ok, new OneStopUnavailOnClickListener(this, step));
                builder.setCancelable(false);
                    builder.create().show();
                }
            }
            // Airlines found only by a crawl join the leg's filter list here, on the main thread,
            // where the list is read; the lock keeps the flights still while parsing goes on.
            FlightSearchResult crawled = (FlightSearchResult) activity.flightResultsList.get(searchcriteria.getUiType());
            synchronized (crawled) {
                for (Object flight : crawled.getFlights()) {
                    crawled.addAirline(((Flight) flight).getAirlineUiName(0));
                }
            }
            // Only crawl flight type 0 results count against pendingCrawls, and only while it is
            // above zero.
            if (searchcriteria.getCrawlFlightType() == 0 && activity.pendingCrawls > 0) {
                activity.pendingCrawls--;
            }
            // On the summary step no list is refreshed; otherwise only a crawl whose ui type
            // matches the step on screen refreshes that list.
            if (activity.currentStep != 2){
                if(activity.currentStep == searchcriteria.getUiType()){
                    activity.refreshResults(searchcriteria.getUiType(), false,true);
                }
            }
        } else {
            activity.pendingCrawls--;
        }
        // Runs for null and non-null results alike, and is skipped entirely on step 2.
        if (activity.pendingCrawls <= 0 && activity.currentStep != 2) {
            activity.resetCrawlFlags();
        }
    }

    /**
     * crawlUIType picks both the ui type and the FlightSearchResult handed to the loader, the
     * bundle key flightIndex is passed as the journey index, and the key flightType, defaulting to
     * 0, becomes pricerBookGroupId. Passenger counts and currency come from the activity rather
     * than the bundle.
     */
    public Loader onCreateLoader(int i, Bundle bundle) {
        int flightType = bundle.getInt("crawlFlightType");
        int journeyIndex = bundle.getInt("flightIndex");
        int pricerBookGroupId = bundle.getInt("flightType", 0);
        return new FlightSearchLoader(activity, bundle.getString("crawlType"), bundle.getString("from"), bundle.getString("to"), bundle.getString("dptDate"), bundle.getString("rtnDate"), activity.adultCount, activity.childCount, activity.infantCount, activity.airData.getCurrencyCode(), bundle.getString("airlineClass"), flightType, journeyIndex, pricerBookGroupId, bundle.getInt("crawlUIType"), (FlightSearchResult) activity.flightResultsList.get(bundle.getInt("crawlUIType")));
    }

    public void onLoadFinished(Loader loader, Object obj) {
        handleCrawlResult(loader, (SearchCriteria) obj);
    }

    public void onLoaderReset(Loader loader) {
    }

}
