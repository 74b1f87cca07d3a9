package com.alsavo.airpaz;

import android.content.DialogInterface;

class OneStopUnavailOnClickListener implements DialogInterface.OnClickListener {
    final ResultCrawlLoaderCallbacks owner;
    final int position;

    OneStopUnavailOnClickListener(ResultCrawlLoaderCallbacks getter, int argPosition) {
        this.owner = getter;
        this.position = argPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // position holds getAdults() of the unavailable result. That step is shown and the pager
        // returns to its first page.
        this.owner.activity.showStep(this.position);
        this.owner.activity.viewPager.setCurrentItem(0);
    }
}
