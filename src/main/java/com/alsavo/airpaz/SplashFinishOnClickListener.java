/*
 * Finishes the splash activity when its dialog button is clicked, ignoring which button index was
 * pressed.
 */
package com.alsavo.airpaz;

import android.content.DialogInterface;

class SplashFinishOnClickListener
    implements android.content.DialogInterface.OnClickListener {
    final SplashActivity activity;

    SplashFinishOnClickListener(SplashActivity splashactivity) {
        activity = splashactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
