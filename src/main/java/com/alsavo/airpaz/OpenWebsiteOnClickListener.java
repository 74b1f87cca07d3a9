/*
 * Opens a fixed mobile booking page through a VIEW intent when a dialog button is clicked, leaving
 * the choice of handling app to the system.
 */
package com.alsavo.airpaz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenWebsiteOnClickListener
    implements android.content.DialogInterface.OnClickListener {
    final UserActivity activity;

    OpenWebsiteOnClickListener(UserActivity useractivity) {
        activity = useractivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://m.booking.example/en"));
        activity.startActivity(intent);
    }
}
