/*
 * Runs the app from its launcher against the local Backend and waits until the main screen's promo
 * list and mini note have loaded. It then prints every visible, non-empty text in the window's
 * view tree, followed by the fragment class behind each main tab.
 */
package com.alsavo.airpaz;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The start command (README): the app from its launcher against the backend stand-in; prints the main screen. */
@Config(qualifiers = "en-rID") // a user in Indonesia, where the stand-in has promos
public class AppStart extends AppTestBase {
	@Test
	public void start() {
		MainActivity main = startApp();
		// what the user sees once the main screen's loaders have delivered: the promo rows and the mini note
		ListView promos = main.findViewById(R.id.mainPromoList);
		// The wait needs at least two promo rows and a visible mini note. The result of waitFor is
		// ignored, so on timeout the printout simply shows whatever had loaded.
		waitFor(() -> promos.getAdapter() != null && promos.getAdapter().getCount() > 1
				&& main.findViewById(R.id.miniNoteValue).getVisibility() == View.VISIBLE);
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(main.getWindow().getDecorView(), "");
		MainPagerAdapter tabs = (MainPagerAdapter) ((ViewPager) main.findViewById(R.id.mainpager)).getAdapter();
		for (int i = 0; i < tabs.getCount(); i++)
			System.out.println("tab " + i + ": " + tabs.getItem(i).getClass().getSimpleName());
	}

	/** Prints the visible texts and the tab titles of a view tree. */
	static void print(View v, String indent) {
		// A hidden view ends the walk for its whole subtree, so texts inside an invisible group
		// are never printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + " ");
	}
}
