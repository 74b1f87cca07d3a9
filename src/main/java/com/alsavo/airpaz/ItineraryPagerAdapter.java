package com.alsavo.airpaz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsavo.airpaz.fragment.FlightInfoFragment;
import com.alsavo.airpaz.fragment.PassengerFragment;
import com.alsavo.airpaz.fragment.PaymentFragment;

/*
 * pager adapter for the itinerary page
 */
class ItineraryPagerAdapter extends FragmentPagerAdapter {
    /*
     * the pager's titles strings
     */
    private final int[] titleIds = {R.string.flight, R.string.passengers, R.string.price};
    /**
     * activity is kept for callers but no method in this adapter reads it.
     */
    final ItineraryActivity activity;

    /*
     * the pager's fragments
     */
    private SparseArray fragments = new SparseArray();

    private Context context;

    /**
     * Page titles are looked up through the given context, not through the activity.
     */
    public ItineraryPagerAdapter(ItineraryActivity activity, FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.activity = activity;
        this.context = context;
    }

    /*
     * get fragment for each page of the pager
     */
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 map to flight, passenger and payment pages. Any other position returns
        // null, so getCount() must stay at three.
        Fragment result = null;
        switch (position) {
            case 0: {
                result = new FlightInfoFragment();
                break;
            }
            case 1: {
                result = new PassengerFragment();
                break;
            }
            case 2: {
                result = new PaymentFragment();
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
        // position must be 0 to 2, since titleIds has three entries.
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
