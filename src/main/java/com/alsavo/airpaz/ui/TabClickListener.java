/*
 * Switches the pager to the clicked tab by finding the clicked view's index among the strip's
 * children; a view not in the strip changes nothing.
 */
package com.alsavo.airpaz.ui;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final SlidingTabLayout tabLayout;
	
	TabClickListener(SlidingTabLayout layout) {
		super();
		tabLayout = layout;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
			if (v == tabLayout.tabStrip.getChildAt(i)) {
				tabLayout.viewPager.setCurrentItem(i);
				return;
			}
		}
	}
}
