package com.alsavo.airpaz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsavo.airpaz.fragment.ResultCalendarFragment;
import com.alsavo.airpaz.fragment.ResultFragment;
import com.alsavo.airpaz.fragment.SelectedFlightFragment;

/*
 * pager adapter for the result tabs
 */
class ResultPagerAdapter extends FragmentPagerAdapter {

	/*
	 * the pager's titles strings
	 */
    private final int[] titleIds = {
        R.string.result, R.string.calendar, R.string.selected_flight
    };
    final ResultActivity activity;

    /*
     * the pager's fragments
     */
    private SparseArray fragments = new SparseArray();
    private Context context;

    public ResultPagerAdapter(ResultActivity activity, FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.activity = activity;
        this.context = context;
    }

    /*
     * get fragment for each page of the pager
     */
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to results, calendar and selected flight. Other positions return
        // null, matching the three titles counted by getCount().
        Fragment result = null;
        switch (position) {
            case 0: {
                result = new ResultFragment();
                break;
            }
            case 1: {
                result = new ResultCalendarFragment();
                break;
            }
            case 2: {
                Bundle args = new Bundle();
                // Marks the selected-flight page as shown within the result page;
                // PassengerFormPagerAdapter passes false.
                args.putBoolean("isResultpage", true);
                result = new SelectedFlightFragment();
                result.setArguments(args);
                break;
            }
        }
        return result;
    }

    /*
     * store the fragments of the pager into fragments array
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment from super.instantiateItem is recorded under its position so getFragment() can reach the live page.
        fragments.put(position, fragment);
        return fragment;
    }

    /*
     * remove the fragments from fragments array
     * @object: object to destroy
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before super.destroyItem runs, so getFragment() returns null for a destroyed page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /*
     * get the page's count of the pager
     */
    @Override
    public int getCount() {
        return titleIds.length;
    }

    /*
     * get the page's title of the pager
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titleIds[position]);
    }

    /*
     * get the fragment object from fragments array
     * @position: position of the fragment
     */
    public Fragment getFragment(int position) {
        // Returns null for a page that is not currently instantiated.
        return (Fragment) fragments.get(position);
    }
}
