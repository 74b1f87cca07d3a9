/*
 * Runs Up navigation from the passenger data screen on a dialog click, either rebuilding the
 * parent's task stack or returning to an existing parent.
 */
package com.alsavo.airpaz;

import android.app.TaskStackBuilder;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;

class NavigateUpOnClickListener
    implements android.content.DialogInterface.OnClickListener {
    final PassdataActivity activity;

    NavigateUpOnClickListener(PassdataActivity passdataactivity) {
        activity = passdataactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = NavUtils.getParentActivityIntent(activity);
        // A task root has no activity below it to return to, so the parent stack is rebuilt and
        // started instead.
        if (NavUtils.shouldUpRecreateTask(activity, intent) || activity.isTaskRoot()) {
            TaskStackBuilder.create(activity).addNextIntentWithParentStack(intent).startActivities();
            return;
        } else {
            NavUtils.navigateUpTo(activity, intent);
            return;
        }
    }
}
