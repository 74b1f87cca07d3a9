package com.alsavo.airpaz;

import android.os.Handler;
import android.os.Message;

import com.alsavo.airpaz.loader.InitLoader;

/*
 * handler for the progress messages of the splash activity
 */
class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity splashactivity) {
        super();
        activity = splashactivity;
    }

    /*
     * update progress status text on splash activity
     */
    public void handleMessage(Message message) {
        // Only messages with what equal to 2 are handled. The code from InitLoader is shown as a
        // string resource only when positive; other codes are ignored.
        if (message.what == 2) {
            int stringId = InitLoader.getMessageCode(message);
            if (stringId > 0) {
                activity.statusText.setText(activity.getResources().getString(stringId));
                return;
            }
        }
    }
}
