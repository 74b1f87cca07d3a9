/*
 * Starts the main activity and then finishes the splash screen, so Back from the main screen does
 * not return to the splash.
 */
package com.alsavo.airpaz;

import android.content.Intent;

class SplashToMainRunnable
    implements Runnable {
    final SplashActivity activity;

    SplashToMainRunnable(SplashActivity splashactivity) {
        activity = splashactivity;
    }

    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
