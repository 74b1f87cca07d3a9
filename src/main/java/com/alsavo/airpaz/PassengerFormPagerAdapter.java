package com.alsavo.airpaz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsavo.airpaz.fragment.PassengerFormFragment;
import com.alsavo.airpaz.fragment.SelectedFlightFragment;

/*
 * pager adapter for the passenger form pages
 */
class PassengerFormPagerAdapter extends FragmentPagerAdapter {
    /*
     * current page's count of the pager
     */
    private int pageCount = 3;

    /*
     * the pager's titles strings
     */
    private final int[] labels = {
        R.string.contact, R.string.adult, R.string.child, R.string.infant, R.string.selected_flight
    };
    final PassdataActivity activity;

    /*
     * the pager's fragments
     */
    private SparseArray fragments = new SparseArray();

    /*
     * the title for each page
     */
    private String[] titles;

    /*
     * the type of each page
     */
    private int[] types;

    /*
     * the form field flags for each page
     */
    private boolean[][] forms;

    private Context context;

    public PassengerFormPagerAdapter(PassdataActivity activity, FragmentManager fragmentManager, Context context, int adultCount, int childCount, int infantCount, boolean[][] forms, int[] types) {
        super(fragmentManager);
        this.activity = activity;
        // The contact page comes first, then one page per passenger, then the selected-flight
        // page. For example, 2 adults, 1 child and 0 infants give 5 pages: contact, adult 1, adult
        // 2, child 1, selected flight. With no passengers there are still 2 pages.
        pageCount = adultCount + childCount + infantCount + 2;
        // forms and types are indexed by page position and need at least pageCount - 1 entries.
        this.forms = forms;
        this.types = types;
        this.context = context;

        titles = new String[pageCount];
        titles[0] = context.getResources().getString(labels[0]);
        int index = 1;
        for (int i = 0; i < adultCount; i++) {
            titles[index] = context.getResources().getString(labels[1]) + " " + (i + 1);
            index++;
        }
        for (int i = 0; i < childCount; i++) {
            titles[index] = context.getResources().getString(labels[2]) + " " + (i + 1);
            index++;
        }
        for (int i = 0; i < infantCount; i++) {
            titles[index] = context.getResources().getString(labels[3]) + " " + (i + 1);
            index++;
        }
        // index equals pageCount - 1 here, so the selected-flight title fills the last slot.
        titles[index] = context.getResources().getString(labels[4]);
    }

    /*
     * get fragment for each page of the pager
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // The last page shows the selected flight outside the result page. Every other position,
        // the contact page included, is a passenger form.
        if (position == pageCount - 1) {
            Bundle args = new Bundle();
            args.putBoolean("isResultpage", false);
            fragment = new SelectedFlightFragment();
            fragment.setArguments(args);
        } else {
            Bundle args = new Bundle();
            args.putBooleanArray("form", forms[position]);
            args.putInt("type", types[position]);
            args.putInt("position", position);
            fragment = new PassengerFormFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    /*
     * store the fragments of the pager into fragments array
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment from super.instantiateItem is recorded under its position so getFragment() can reach it.
        fragments.put(position, fragment);
        return fragment;
    }

    /*
     * get the page's count of the pager
     */
    @Override
    public int getCount() {
        return pageCount;
    }

    /*
     * get the page's title of the pager
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /*
     * get the fragment object from fragments array
     * @position: position of the fragment
     */
    public Fragment getFragment(int position) {
        // Returns null for a page that has not been instantiated.
        return (Fragment) fragments.get(position);
    }
}
