/*
 * Bridges ViewPager events to SlidingTabLayout: scroll progress moves the strip's indicator and
 * scrolls the tab row, a page selection marks the selected tab, and events are passed on to the
 * layout's pageListener when one is set. Scroll events with a position outside the tab range are
 * dropped without being passed on.
 */
package com.alsavo.airpaz.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final SlidingTabLayout tabLayout;
	private int scrollState;

	TabPageChangeListener(SlidingTabLayout layout) {
		tabLayout = layout;
	}

	@Override
	public void onPageSelected(final int position) {
		// 0: pager is idle
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			// Only when idle, because during a drag or settle onPageScrolled already moves the
			// indicator and scrolls the row.
			tabLayout.tabStrip.setSelectedPosition(position, 0f);
			tabLayout.scrollToTab(position, 0);
		}
		for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
			// Exactly one tab, the one at position, ends up selected.
			tabLayout.tabStrip.getChildAt(i).setSelected(position == i);
		}

		if (tabLayout.pageListener != null) {
			tabLayout.pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int tabCount = tabLayout.tabStrip.getChildCount();
		// Guards getChildAt and the strip's drawing against a position outside the tabs.
		if (tabCount != 0 && position >= 0 && position < tabCount) {
			tabLayout.tabStrip.setSelectedPosition(position, positionOffset);

			View selectedTitle = tabLayout.tabStrip.getChildAt(position);
			// Scrolls the row by the part of the tab already passed; an offset of 0.5 on a
			// 120-pixel tab gives 60.
			int extraOffset = (selectedTitle != null)
					? (int) (positionOffset * selectedTitle.getWidth())
					: 0;
			tabLayout.scrollToTab(position, extraOffset);

			if (tabLayout.pageListener != null) {
				tabLayout.pageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Kept for the idle check in onPageSelected.
		scrollState = state;

		if (tabLayout.pageListener != null) {
			tabLayout.pageListener.onPageScrollStateChanged(state);
		}
	}
}
