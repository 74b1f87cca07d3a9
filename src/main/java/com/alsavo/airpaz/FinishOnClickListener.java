/*
 * Closes the held activity when the dialog button this listener is attached to is clicked,
 * whatever button index arrives.
 */
package com.alsavo.airpaz;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener
    implements android.content.DialogInterface.OnClickListener {
    final Activity activity;

    FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
