/*
 * Horizontally scrolling tab row bound to a ViewPager. setViewPager clears the strip, installs a
 * TabPageChangeListener on the pager and builds one tab per adapter page. Each tab is either
 * inflated from the custom layout or a default bold, centered TextView, and all tabs share one
 * TabClickListener. The custom-view and even-distribution setters affect only tabs built by a
 * later setViewPager call. scrollToTab brings a tab close to the left edge and runs again when the
 * view is attached.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row over a ViewPager: one title view per page in a {@link SlidingTabStrip}, which draws the
 * indicator. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	/**
	 * One child per page, added in page order, so a child's index equals its page position.
	 */
	final SlidingTabStrip tabStrip;
	ViewPager viewPager;
	/**
	 * setViewPager takes the pager's own listener slot, so callers register here. Setting this
	 * field does not touch the pager.
	 */
	ViewPager.OnPageChangeListener pageListener;

	private int titleOffset;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip fill the width when the tabs are distributed evenly.
		setFillViewport(true);
		// 24 dp in pixels. Example: density 2.0 gives 48 px.
		titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		// Read only while tabs are built, so it must be set before setViewPager.
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * A textViewId of 0 uses the inflated root itself as the title view.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		// Takes effect only for tabs built by a later setViewPager call; existing tabs are not
		// rebuilt.
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are removed first, so a repeated call or a null pager never leaves stale tabs.
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		// The pager needs an adapter before setViewPager; a null adapter throws at getCount.
		PagerAdapter adapter = viewPager.getAdapter();
		TabClickListener tabClickListener = new TabClickListener(this);
		float density = getResources().getDisplayMetrics().density;

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView tabTitleView = null;
			if (tabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
				if (tabViewTextViewId != 0) {
					tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
				}
				// Falls back to the root when textViewId is 0 or not found, but only if the root
				// is a TextView; otherwise the tab gets no title.
				if (tabTitleView == null && tabView instanceof TextView) {
					tabTitleView = (TextView) tabView;
				}
			} else {
				tabTitleView = new TextView(getContext());
				tabTitleView.setGravity(Gravity.CENTER);
				tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tabTitleView.setTypeface(Typeface.DEFAULT_BOLD);
				// 16 dp on every side. Example: density 1.5 gives 24 px.
				int padding = (int) (16 * density);
				tabTitleView.setPadding(padding, padding, padding, padding);
				TypedValue outValue = new TypedValue();
				getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
				tabTitleView.setBackgroundResource(outValue.resourceId);
				tabView = tabTitleView;
			}

			if (distributeEvenly) {
				// Width 0 with weight 1 splits the strip's width equally among the tabs.
				tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			if (tabTitleView != null) {
				tabTitleView.setText(adapter.getPageTitle(i));
			}
			tabView.setOnClickListener(tabClickListener);
			tabStrip.addView(tabView);
			// Only the pager's current page is marked selected when the tabs are built.
			tabView.setSelected(i == viewPager.getCurrentItem());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			// Brings the current page's tab into view, with no offset, once the view has a window.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = tabStrip.getChildCount();
		// An empty strip or an out-of-range index does nothing.
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			// The first tab with no offset skips the subtraction and stays at 0. Example: tab 2
			// with left 300 px, offset 0 and titleOffset 48 gives scrollTo(252).
			if (tabIndex > 0 || positionOffset > 0) {
				// Keeps part of the previous tab in view.
				targetScrollX -= titleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}
}
