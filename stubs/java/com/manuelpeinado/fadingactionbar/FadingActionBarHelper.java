// Stand-in for the fading-action-bar library's FadingActionBarHelper: a header view above the content, the action bar fading in on scroll.
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Alpha here reaches 255 once the scroll equals the whole header height, while the library divides
 * by the header height less the action bar's height.
 */
public class FadingActionBarHelper {
	private int barBackgroundId;
	private int contentLayoutId;
	private View header;
	private ScrollView scroll;
	private Drawable barBackground;

	public FadingActionBarHelper actionBarBackground(int drawableId) {
		barBackgroundId = drawableId;
		return this;
	}

	public FadingActionBarHelper headerView(View view) {
		header = view;
		return this;
	}

	public FadingActionBarHelper contentLayout(int layoutId) {
		contentLayoutId = layoutId;
		return this;
	}

	/* the header, then the content layout, in one scrolling column */
	public View createView(Context context) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		if (header != null) {
			column.addView(header);
		}
		LayoutInflater.from(context).inflate(contentLayoutId, column, true);
		scroll = new ScrollView(context);
		scroll.addView(column);
		scroll.getViewTreeObserver().addOnScrollChangedListener(this::fade);
		return scroll;
	}

	/* the bar background starts clear and fills in as the header scrolls away */
	public void initActionBar(Activity activity) {
		ActionBar bar = activity.getActionBar();
		if (bar == null || barBackgroundId == 0) {
			return;
		}
		barBackground = activity.getResources().getDrawable(barBackgroundId).mutate();
		bar.setBackgroundDrawable(barBackground);
		fade();
	}

	private void fade() {
		if (barBackground == null) {
			return;
		}
		int height = header != null ? header.getHeight() : 0;
		int scrolled = scroll != null ? scroll.getScrollY() : 0;
		barBackground.setAlpha(height <= 0 ? 0 : (int) (255 * Math.min(1f, (float) scrolled / height)));
	}
}
