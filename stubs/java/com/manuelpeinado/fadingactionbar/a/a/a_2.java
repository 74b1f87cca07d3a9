// Stand-in for an obfuscated header helper of an outside fading-action-bar library (FadingActionBarHelper): a header view above the content, the action bar fading in on scroll.
package com.manuelpeinado.fadingactionbar.a.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class a_2 {
	private int barBackgroundId;
	private int contentLayoutId;
	private View header;
	private ScrollView scroll;
	private Drawable barBackground;

	/* actionBarBackground */
	public a_2 a(int drawableId) {
		barBackgroundId = drawableId;
		return this;
	}

	/* headerView */
	public a_2 a(View view) {
		header = view;
		return this;
	}

	/* contentLayout */
	public a_2 b(int layoutId) {
		contentLayoutId = layoutId;
		return this;
	}

	/* createView: the header, then the content layout, in one scrolling column */
	public View a(Context context) {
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

	/* initActionBar: the bar background starts clear and fills in as the header scrolls away */
	public void a(Activity activity) {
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
