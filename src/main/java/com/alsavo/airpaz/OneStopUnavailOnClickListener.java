package com.alsavo.airpaz;

import android.content.DialogInterface;

class OneStopUnavailOnClickListener implements DialogInterface.OnClickListener {
    final ResultCrawlLoaderCallbacks owner;
    final int step;

    OneStopUnavailOnClickListener(ResultCrawlLoaderCallbacks owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // step holds getUiType() of the unavailable result. That step is shown and the pager
        // returns to its first page.
        this.owner.activity.showStep(this.step);
        this.owner.activity.viewPager.setCurrentItem(0);
    }
}
