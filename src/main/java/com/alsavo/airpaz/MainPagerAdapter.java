package com.alsavo.airpaz;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.support.v13.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsavo.airpaz.fragment.CalendarFragment;
import com.alsavo.airpaz.fragment.CurrencyFragment;
import com.alsavo.airpaz.fragment.OrdersFragment;
import com.alsavo.airpaz.fragment.SearchFragment;

/*
 * pager adapter for the main page tabs
 */
class MainPagerAdapter extends FragmentPagerAdapter {

	/*
	 * the pager's tab icons
	 */
    private final int[] iconIds = {
        R.drawable.ic_plane, R.drawable.ic_action_important, R.drawable.ic_orders, R.drawable.ic_action_settings
    };
    final MainActivity activity;

    /*
     * the pager's fragments
     */
    private SparseArray fragments = new SparseArray();

    public MainPagerAdapter(MainActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    /*
     * get fragment for each page of the pager
     */
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to search, calendar, orders and currency pages. Other positions
        // return null, matching the four icons counted by getCount().
        Fragment result = null;
        switch (position) {
            case 0: {
                result = new SearchFragment();
                break;
            }
            case 1: {
                result = new CalendarFragment();
                break;
            }
            case 2: {
                result = new OrdersFragment();
                break;
            }
            case 3: {
                result = new CurrencyFragment();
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
        return iconIds.length;
    }

    /*
     * get the page's title of the pager
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs carry only an icon: a one-space string whose single character is drawn as an
        // ImageSpan.
        Drawable icon = activity.getResources().getDrawable(iconIds[position]);
        // ImageSpan takes its size from the drawable's bounds, so without setBounds the icon would
        // measure zero and not show.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString sp = new SpannableString(" ");
        ImageSpan span = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
        // The span covers exactly the one character, from index 0 to 1.
        sp.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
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
