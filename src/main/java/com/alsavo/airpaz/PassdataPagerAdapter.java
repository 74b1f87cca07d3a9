/*
 * Adds only a stored reference to the passenger data activity on top of the passenger form pager,
 * passing the passenger counts, form flags and page types straight through.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.content.Context;

class PassdataPagerAdapter extends PassengerFormPagerAdapter {
    final PassdataActivity passdataActivity;

    PassdataPagerAdapter(PassdataActivity passdataactivity, FragmentManager fragmentmanager, Context context, int adultCount, int childCount, int infantCount, boolean forms[][], int types[]) {
        super(passdataactivity, fragmentmanager, context, adultCount, childCount, infantCount, forms, types);
        passdataActivity = passdataactivity;
    }
}
