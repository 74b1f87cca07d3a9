package com.alsavo.airpaz;

import android.content.DialogInterface;

class FinishOnClickListener
    implements android.content.DialogInterface.OnClickListener {
    final PassdataActivity activity;

    FinishOnClickListener(PassdataActivity passdataactivity) {
        activity = passdataactivity;
    }

    /**
     * Finishes the activity whichever dialog button was pressed; the button index is ignored.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
