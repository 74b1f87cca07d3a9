package com.alsavo.airpaz;

/*
 * task to refresh the result list of the current tab
 */
class ResultRefreshRunnable
    implements Runnable {

    final ResultActivity activity;

    ResultRefreshRunnable(ResultActivity argResultActivity) {
        activity = argResultActivity;
    }

    public void run() {
        // Refreshes the step on screen with the flags true and false, unlike ResultLoadRunnable.
        activity.refreshResults(activity.currentStep, true, false);
    }
}
