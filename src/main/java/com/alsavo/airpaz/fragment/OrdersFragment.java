/*
 * Shows the user's order cards in a scrolling list, paged 20 at a time and filtered by a search
 * box. Logged-in users pick a status from a context menu on the status label, and each status and
 * page gets its own loader id, 500 + 100 * status + page. A further page is requested when the
 * scroll reaches the bottom or the search text changes, and after an auto-load that returns a full
 * page. Guests skip paging: status is STATUS_ALL and onResume loads stored orders by itinerary
 * under loader 406. handleLoadResult merges each result into items, attaches new cards to
 * ordersList and reapplies the filter, while pageCounts records where each status's pages end.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.airpaz.ItineraryActivity;
import com.alsavo.airpaz.R;
import com.alsavo.airpaz.callback.PagedListCallback;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.ResultGroup;
import com.alsavo.airpaz.database.OrdersTable;
import com.alsavo.airpaz.loader.OrderListLoader;
import com.alsavo.airpaz.ui.OrderCardView;
import com.alsavo.airpaz.ui.ScrollViewExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which enables Order view card
 */
public class OrdersFragment extends Fragment
        implements TextWatcher, LoaderManager.LoaderCallbacks,
        SwipeRefreshLayout.OnRefreshListener, PagedListCallback, View.OnClickListener {

    private LinearLayout ordersList;
    private TextView noDataText;
    private TextView statusText;
    private EditText searchInput;
    /**
     * applyFilter pairs items.get(j) with ordersList child j by index.
     */
    private List items;
    private LoaderManager.LoaderCallbacks loaderCallbacks;
    /**
     * Highest page requested for the current status, starting at 1; when logged in, the filter
     * shows at most 20 * page cards.
     */
    private int page;
    private SwipeRefreshLayout refreshLayout;
    private ScrollViewExt scrollView;
    private int status;
    //pageCounts[status] is length of pages
    private int[] pageCounts;
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_ALL = 4;
    private Airdata app;

    /**
     * Trimmed search text, used by reapplyFilter after each load and kept across saved instance
     * state.
     */
    private String searchText;

    public OrdersFragment() {
        status = STATUS_DEFAULT;
        items = new ArrayList<>();
        page = 1;
        // Entries 0 to 3 start at 100, so those statuses may keep paging; STATUS_ALL gets 1, so
        // guests never page. handleLoadResult lowers an entry when a short page arrives, and
        // onRefresh resets it to 100.
        pageCounts = new int[]{100, 100, 100, 100, 1};
        searchText = "";

    }

    /**
     * Filters Order view
     *
     * @param paramString filter keyword
     */
    private synchronized void applyFilter(String paramString) {
        // Counts the visible cards. When logged in, matches past 20 * page are hidden: on page 2,
        // up to 40 matches show. Guests see every match.
        int shown = 0;
        if (this.items != null) {
            for (int j = 0; j < this.items.size(); j++) {
                View localView = this.ordersList.getChildAt(j);
                if (localView == null) continue;
                // An empty filter shows each card within the page cap without any text check.
                if ((paramString.equals("")) && ((shown < 20 * this.page) || (!this.app.isLoggedIn()))) {
                    shown++;
                    localView.setVisibility(View.VISIBLE);
                    continue;
                }
                // The keyword is lowercased before the contains check against getFlightString, and
                // a card past the page cap is hidden even when it matches.
                if (!((OrderCardView) this.items.get(j)).getFlightString().contains(paramString.toLowerCase()) || ((shown >= 20 * this.page) && (this.app.isLoggedIn()))) {
                    localView.setVisibility(View.GONE);
                    continue;
                }

                shown++;
                localView.setVisibility(View.VISIBLE);
            }
        }
        // The no-data text shows whenever nothing is visible, whether there are no items or no
        // matches.
        if (shown > 0) {
            this.noDataText.setVisibility(View.GONE);
        } else {
            this.noDataText.setVisibility(View.VISIBLE);
            this.noDataText.setText(getString(R.string.er_no_data));
        }
    }

    /**
     * Update status view
     */
    private void updateStatusView() {
        // Cases 0 to 3 follow the menu item ids. STATUS_ALL has no case, so the label keeps its
        // layout text, though guests have it hidden.
        switch (status) {
            case 0:
                this.statusText.setText(getString(R.string.waiting));
                this.statusText.setBackgroundColor(this.getResources().getColor(R.color.waitingbg));
                break;
            case 1:
                this.statusText.setText(getString(R.string.confirmed));
                this.statusText.setBackgroundColor(this.getResources().getColor(R.color.confirmedbg));
                break;
            case 2:
                this.statusText.setText(getString(R.string.completed));
                this.statusText.setBackgroundColor(this.getResources().getColor(R.color.completedbg));
                break;
            case 3:
                this.statusText.setText(getString(R.string.cancelled));
                this.statusText.setBackgroundColor(this.getResources().getColor(R.color.cancelledbg));
                break;
        }
    }

    /**
     * Re-apply filter
     */
    private synchronized void reapplyFilter() {
        applyFilter(searchText);
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
        // Stored before filtering so that the reapplyFilter after a later load uses the same text.
        this.searchText = paramEditable.toString().trim();
        this.scrollView.smoothScrollTo(0, 0);
        applyFilter(paramEditable.toString().trim());
        // A text change while logged in also requests the next page if more pages remain and no
        // load is running. It is flagged isAuto, so full pages keep chaining; e.g. status 1 on
        // page 1 requests loader 602.
        if ((this.app.isLoggedIn()) && (this.pageCounts[this.status] > this.page) && (!this.refreshLayout.isRefreshing())) {
            Bundle localBundle = new Bundle();
            localBundle.putBoolean("isForce", false);
            localBundle.putBoolean("isAuto", true);
            this.page = (1 + this.page);
            this.refreshLayout.setRefreshing(true);
            getActivity().getLoaderManager().initLoader(500 + 100 * this.status + this.page, localBundle, this.loaderCallbacks);
        }
    }

    /**
     * Handles loader
     *
     * @param paramLoader Loader
     * @param paramResultGroup Loader result
     */
    public void handleLoadResult(Loader paramLoader, ResultGroup paramResultGroup) {
        if ((isAdded()) && (getActivity() != null)) {
            // A result for a status the user has since left still updates pageCounts below but
            // leaves the list untouched.
            if (this.status == paramResultGroup.getStatus()) {

                // Page 1 replaces the list wholesale; later pages are merged in.
                if (this.page == 1) {
                    this.ordersList.removeAllViews();
                    this.items = paramResultGroup.getItems();
                } else {
                    // A page delivered again (initLoader in onResume) brings cards already listed.
                    this.items.removeAll(paramResultGroup.getItems());
                    // removeAll before addAll moves re-delivered cards to the end of items instead
                    // of listing them twice.
                    this.items.addAll(paramResultGroup.getItems());
                }

                if ((this.items != null) && (this.items.size() > 0)) {
                    this.noDataText.setVisibility(View.GONE);
                    for (int i = 0; i < this.items.size(); i++) {
                        OrderCardView v = (OrderCardView) this.items.get(i);
                        // Only cards without a parent are added, because addView throws for a view
                        // that is already attached.
                        if (v.getParent() == null) {
                            v.setOnClickListener(this);
                            this.ordersList.addView(v);
                        }
                    }
                    reapplyFilter();
                } else {
                    this.noDataText.setVisibility(View.VISIBLE);
                    this.noDataText.setText(getString(R.string.er_no_data));
                }
            }

            try {
                // Fewer than 20 cards marks the last page. For a logged-in, non-ALL status, the
                // current page becomes that status's page count, which stops scroll and text
                // paging, and pull-to-refresh is enabled again.
                if (paramResultGroup.getItems().size() < 20) {
                    if ((this.app.isLoggedIn()) && (paramResultGroup.getStatus() != 4)) {
                        this.pageCounts[paramResultGroup.getStatus()] = this.page;
                        this.refreshLayout.setEnabled(true);
                    }
                    this.refreshLayout.setRefreshing(false);
                } else if ((this.app.isLoggedIn()) && (this.status == paramResultGroup.getStatus()) && (paramResultGroup.isAutoLoad())) {
                    Bundle localBundle = new Bundle();
                    localBundle.putBoolean("isForce", false);
                    localBundle.putBoolean("isAuto", true);
                    this.page = (1 + this.page);
                    this.refreshLayout.setRefreshing(true);
                    getActivity().getLoaderManager().initLoader(500 + 100 * this.status + this.page, localBundle, this.loaderCallbacks);
                } else {
                    this.refreshLayout.setRefreshing(false);
                }
            } catch (Exception ex) {
                // Any failure here is logged to Crashlytics with the login state and otherwise
                // swallowed.
                com.crashlytics.android.Crashlytics.log("Kena order islogged:" + this.app.isLoggedIn());
                ex.printStackTrace();
            }
        }
    }

    @Override
    /***
     * reload data
     */
    public void onRefresh() {
        // loader ids are 500 + 100 * status + page
        for (int i = this.page; i > 0; i--)
            getActivity().getLoaderManager().destroyLoader(500 + 100 * this.status + i);
        // Each loader for pages 1 through page is destroyed above, so restartLoader and later
        // initLoader calls fetch again rather than re-deliver old results.
        this.page = 1;
        this.pageCounts[this.status] = 100;
        // Stays disabled until handleLoadResult sees a short page.
        this.refreshLayout.setEnabled(false);
        Bundle localBundle = new Bundle();
        // Only a pull refresh passes isForce as true.
        localBundle.putBoolean("isForce", true);
        getActivity().getLoaderManager().restartLoader(500 + 100 * this.status + this.page, localBundle, this.loaderCallbacks);
    }

    @Override
    /***
     * Handle scroll
     */
    public void onScrollChanged(ScrollViewExt paramScrollViewExt, int l, int t, int oldl, int oldt) {
        // The last child's bottom equals the view height plus scrollY exactly at the end of the
        // scroll; e.g. bottom 2000, height 800 and scrollY 1200 give a gap of 0.
        View localView = paramScrollViewExt.getChildAt(paramScrollViewExt.getChildCount() - 1);
        int gap = localView.getBottom() - (paramScrollViewExt.getHeight() + paramScrollViewExt.getScrollY());
        if ((gap == 0) && (this.pageCounts[this.status] > this.page) && (!this.refreshLayout.isRefreshing())) {
            this.page = (1 + this.page);
            this.refreshLayout.setRefreshing(true);
            // buildLoaderArgs sets no isAuto, so a scroll load fetches a single page without
            // chaining.
            getActivity().getLoaderManager().initLoader(500 + 100 * this.status + this.page, buildLoaderArgs(), this.loaderCallbacks);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int start, int count, int after) {
    }

    /**
     * Build loader args
     *
     * @return Bundle
     */
    public Bundle buildLoaderArgs() {
        Bundle localBundle = new Bundle();
        localBundle.putBoolean("isForce", false);
        return localBundle;
    }

    @Override
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        // app is set here, before onCreateView and onResume read isLoggedIn from it.
        this.app = ((Airdata) paramActivity.getApplicationContext());
    }

    @Override
    public void onClick(View paramView) {
        // Both the status label and every card use this listener, and any view other than the
        // label is cast to OrderCardView.
        if (paramView.getId() == this.statusText.getId()) {
            getActivity().openContextMenu(this.statusText);
        } else {
            OrderCardView card = (OrderCardView) paramView;
            // The itinerary screen is opened with the card's code and email as extras.
            Intent intent = new Intent(getActivity(), ItineraryActivity.class);
            intent.putExtra("com.alsavo.airpaz.prefix.airpazcode", card.getAirpazCode());
            intent.putExtra("com.alsavo.airpaz.prefix.email", card.getEmail());
            startActivity(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem paramMenuItem) {
        // Menu item ids are the indexes of order_list_array set in onCreateContextMenu, and they
        // become the status directly.
        if (this.status != paramMenuItem.getItemId()) {
            this.status = paramMenuItem.getItemId();
            // Old cards are dropped at once, and page goes back to 1 so that the result replaces
            // items.
            this.ordersList.removeAllViews();
            this.page = 1;
            this.refreshLayout.setRefreshing(true);
            Bundle localBundle = new Bundle();
            localBundle.putBoolean("isForce", false);
            // A non-empty search asks for auto-chaining, so full pages keep loading while a search
            // is active.
            if (!this.searchInput.getText().toString().equals("")) {
                localBundle.putBoolean("isAuto", true);
            }
            // initLoader reuses a loader that already exists for this status and page, so going
            // back to a status can re-deliver its earlier result.
            getActivity().getLoaderManager().initLoader(500 + 100 * this.status + this.page, localBundle, this.loaderCallbacks);
            updateStatusView();
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
        if (paramView.getId() == R.id.ordersStatus) {
            String[] statusNames = this.getResources().getStringArray(R.array.order_list_array);
            for (int i = 0; i < statusNames.length; i++) {
                paramContextMenu.add(0, i, i, statusNames[i]);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int paramInt, Bundle paramBundle) {
        boolean isForce = paramBundle.getBoolean("isForce");
        boolean isAuto = paramBundle.getBoolean("isAuto", false);
        ArrayList localArrayList = paramBundle.getStringArrayList("itinerary");
        // The no-data text is made visible only while the list is empty, but its text becomes the
        // retrieving message either way.
        if (this.ordersList.getChildCount() == 0) {
            this.noDataText.setVisibility(View.VISIBLE);
        }
        this.noDataText.setText(getString(R.string.retrieving_orders));
        // The itinerary list is used only for guests; logged-in loads go by page and status.
        if ((localArrayList != null) && (!this.app.isLoggedIn()))
            return new OrderListLoader(getActivity(), localArrayList);
        return new OrderListLoader(getActivity(), this.page, this.status, isForce, isAuto);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragmentview_orders, paramViewGroup, false);
        this.loaderCallbacks = this;
        this.noDataText = ((TextView) localView.findViewById(R.id.odNodataText));
        this.searchInput = ((EditText) localView.findViewById(R.id.ordersSearch));
        this.ordersList = ((LinearLayout) localView.findViewById(R.id.ordersList));
        this.statusText = ((TextView) localView.findViewById(R.id.ordersStatus));
        this.scrollView = ((ScrollViewExt) localView.findViewById(R.id.ordersScroll));
        this.refreshLayout = ((SwipeRefreshLayout) localView.findViewById(R.id.ordersPullLayout));
        // Paging, the status menu and pull-to-refresh are wired up only for logged-in users;
        // guests get STATUS_ALL with refresh disabled.
        if (this.app.isLoggedIn()) {
            this.refreshLayout.setOnRefreshListener(this);
            registerForContextMenu(this.statusText);
            this.statusText.setOnClickListener(this);
            this.scrollView.setScrollViewListener(this);
        } else {
            this.statusText.setVisibility(View.GONE);
            this.status = STATUS_ALL;
            this.refreshLayout.setEnabled(false);
        }
        if (paramBundle != null) {
            this.searchText = paramBundle.getString("searchString");
            // The saved status is read back only for guests.
            if (!this.app.isLoggedIn())
                this.status = paramBundle.getInt("status");
        }
        updateStatusView();
        return localView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object paramObject) {
        handleLoadResult(loader, (ResultGroup) paramObject);
    }

    public void onLoaderReset(Loader paramLoader) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and added back at the end of onResume, so text changes while paused start
        // no filtering or page loads.
        this.searchInput.removeTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.app.isLoggedIn()) {
            this.refreshLayout.setRefreshing(true);
            // Requests the current page under its existing id; if that loader exists, its result
            // is re-delivered, and the merge in handleLoadResult absorbs it.
            getActivity().getLoaderManager().initLoader(500 + 100 * this.status + this.page, buildLoaderArgs(), this.loaderCallbacks);
        } else {
            ArrayList localArrayList = new OrdersTable(getActivity()).getAllOrders();
            if ((localArrayList != null) && (localArrayList.size() > 0)) {
                Bundle localBundle = new Bundle();
                localBundle.putBoolean("isForce", false);
                localBundle.putStringArrayList("itinerary", localArrayList);
                // Guests use the fixed id 406, which lies below every paged id, the lowest of
                // which is 501.
                getActivity().getLoaderManager().initLoader(406, localBundle, this.loaderCallbacks);
            } else {
                this.noDataText.setText(getString(R.string.er_no_data));
            }
        }
        this.searchInput.addTextChangedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        paramBundle.putString("searchString", this.searchText);
        paramBundle.putInt("status", this.status);
        // Detaching the cards leaves them without a parent, so the next load result attaches them
        // again.
        this.ordersList.removeAllViews();
        super.onSaveInstanceState(paramBundle);
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int start, int before, int count) {
    }
}
