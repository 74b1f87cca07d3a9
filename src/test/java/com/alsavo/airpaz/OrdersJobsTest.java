/*
 * Drives the orders tab of the main screen with Robolectric against an in-process backend. A
 * logged-in member's orders come from the backend in pages of 20, loaded as the list is scrolled
 * or as a search needs more. A guest's orders are only those already opened on this device. Orders
 * are created with ItineraryJobsTest.book and read back card by card through text(); visible()
 * reduces the list to the codes of the cards left showing, so search filtering can be checked.
 * Tapping a card starts the itinerary screen with the order's code and e-mail.
 */
package com.alsavo.airpaz;

import static com.alsavo.airpaz.ItineraryJobsTest.GUEST;
import static com.alsavo.airpaz.ItineraryJobsTest.book;
import static com.alsavo.airpaz.ItineraryJobsTest.flight;
import static com.alsavo.airpaz.ItineraryJobsTest.open;
import static com.alsavo.airpaz.ItineraryJobsTest.page;
import static com.alsavo.airpaz.ItineraryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

/** The orders tab: a member's orders from the backend, a guest's from the local store. */
public class OrdersJobsTest extends AppTestBase {
	/**
	 * Each card's first line is its booking code; a visible card's code is followed by a space, a
	 * hidden card gives no text.
	 */
	static String visible(ViewGroup list) {
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++)
			s += text(list.getChildAt(i)).split("\n")[0] + (list.getChildAt(i).getVisibility() == View.VISIBLE ? " " : "");
		// Any booking code ("AP" and six word characters) without a following space is dropped, so
		// what remains is the codes of visible cards, space-separated; with one match left that is
		// just its code.
		return s.replaceAll("AP\\w{6}(?! )", "").trim();
	}

	@Test
	public void aMembersOrdersArePagedFilteredRefreshedAndOpened() throws Exception {
		// 22 orders for member 42, more than one page of 20; only codes[0] is a transit flight
		// through SUB, so a search for it or its stop matches a single card.
		String[] codes = new String[22];
		for (int i = 0; i < codes.length; i++)
			codes[i] = book(backend, 42, GUEST, i == 0 ? flight("GA404", "CGK", "DPS", "SUB", "0900", "1330") : flight("JT34", "CGK", "DPS", "", "0600", "0850"), 1, 0);
		// A guest order with the same e-mail must not appear in the member's list.
		book(backend, -1, GUEST, flight("JT34", "CGK", "DPS", "", "0600", "0850"), 1, 0);
		MainActivity main = ItineraryJobsTest.login(startApp());
		page(main, R.id.mainpager, 2);
		ViewGroup list = main.findViewById(R.id.ordersList);
		waitFor(() -> list.getChildCount() > 0);
		// Only the first page is listed, newest first, so codes[21] heads it.
		assertEquals(20, list.getChildCount());
		String s = text(list.getChildAt(0));
		assertTrue(s, s.startsWith(codes[21] + "\nRp 575.000\nJT34\nCGK\nJakarta\n"));
		assertTrue(s, s.contains("DPS\nBali Denpasar\n") && s.endsWith("1\nMr. Santoso, Budi\n"));

		EditText search = main.findViewById(R.id.ordersSearch);
		search.setText(codes[0]);
		// Searching for the oldest code makes the list fetch the rest, 22 cards, of which only
		// codes[0] stays shown.
		waitFor(() -> list.getChildCount() == 22);
		assertEquals(codes[0], visible(list));
		s = text(list.getChildAt(21));
		// The transit card also shows the stop with its departure time.
		assertTrue(s, s.startsWith(codes[0] + "\nRp 550.000\nGA404\nCGK\nJakarta\n") && s.contains("SUB\nSurabaya\n11:10, ") && s.contains("\nDPS\nBali Denpasar\n"));
		// The filter matches the stop's code regardless of case, through the cards already loaded.
		search.setText("sub");
		assertEquals(codes[0], visible(list));
		search.setText("nothing");
		assertEquals("No data", ((android.widget.TextView) main.findViewById(R.id.odNodataText)).getText());
		search.setText("");

		String added = book(backend, 42, GUEST, flight("QZ7510", "CGK", "DPS", "", "1700", "1950"), 2, 0);
		SwipeRefreshLayout pull = main.findViewById(R.id.ordersPullLayout);
		// The refresh listener lives in the orders fragment, reached through the pager's adapter
		// at position 2, and is called directly after the spinner is set, as a pull gesture would.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ((MainPagerAdapter) ((android.support.v4.view.ViewPager) main.findViewById(R.id.mainpager)).getAdapter()).getFragment(2)).onRefresh();
		waitFor(() -> !pull.isRefreshing());
		// The new order comes first after the refresh.
		assertTrue(text(list.getChildAt(0)).startsWith(added + "\nRp 1.160.000\nQZ7510\n"));

		list.getChildAt(0).performClick();
		ItineraryActivity a = open(shadowOf(main).getNextStartedActivity());
		assertEquals(added, a.getActionBar().getTitle());
		assertEquals("Need payment - Rp 1.160.000", a.getActionBar().getSubtitle());
	}

	/** A page shown again on resume is not listed twice, so a later page's cards filter as themselves. */
	@Test
	public void aPageDeliveredAgainKeepsTheFilterOnItsOwnCards() throws Exception {
		// 41 orders: two full pages plus one, so the search must fetch a third page on top of two
		// already shown.
		String[] codes = new String[41];
		for (int i = 0; i < codes.length; i++)
			codes[i] = book(backend, 42, GUEST, flight(i == 0 ? "GA404" : "JT34", "CGK", "DPS", "", "0600", "0850"), 1, 0);
		MainActivity main = ItineraryJobsTest.login(startApp());
		page(main, R.id.mainpager, 2);
		ViewGroup list = main.findViewById(R.id.ordersList);
		waitFor(() -> list.getChildCount() == 20);
		android.widget.ScrollView scroll = main.findViewById(R.id.ordersScroll);
		// Scrolling to the end of the scroll view's content triggers loading the second page.
		scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
		waitFor(() -> list.getChildCount() == 40);
		// Pause and resume are run through the activity's hidden lifecycle methods, so pages
		// already delivered are delivered again without a new activity.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performPause");
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performResume",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false), org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "test"));
		waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.ordersPullLayout)).isRefreshing());
		((EditText) main.findViewById(R.id.ordersSearch)).setText(codes[0]);
		// Only 41 cards, so the redelivered pages were not added twice, and the filter finds
		// codes[0] among them.
		waitFor(() -> list.getChildCount() == 41);
		assertEquals(codes[0], visible(list));
	}

	@Test
	public void aGuestsOrdersComeFromTheBookingsSeenOnThisDevice() throws Exception {
		// Two guest orders; only seen is opened on the device, and only it may be listed
		// afterwards.
		String seen = book(backend, -1, GUEST, flight("JT34", "CGK", "DPS", "", "0600", "0850"), 2, 1);
		book(backend, -1, GUEST, flight("GA402", "CGK", "DPS", "", "0745", "1040"), 1, 0);
		MainActivity main = startApp();
		page(main, R.id.mainpager, 2);
		// Before anything is opened, the guest's list is empty and its status row hidden.
		assertEquals("No data", ((android.widget.TextView) main.findViewById(R.id.odNodataText)).getText());
		assertEquals(View.GONE, main.findViewById(R.id.ordersStatus).getVisibility());
		// Opening through find-booking records the order on the device; the screen is closed
		// straight away.
		open(ItineraryJobsTest.find(main, seen.toLowerCase(), GUEST)).finish();

		// A fresh main screen reads the stored orders again.
		main = startApp();
		page(main, R.id.mainpager, 2);
		ViewGroup list = main.findViewById(R.id.ordersList);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getChildCount());
		String s = text(list.getChildAt(0));
		// 1615000 = 2 × 550000 for the adults + 440000 for the child + 3 × 25000 convenience.
		assertTrue(s, s.startsWith(seen + "\nRp 1.615.000\nJT34\nCGK\nSoekarno-Hatta\n") && s.contains("DPS\nNgurah Rai\n"));
		assertTrue(s, s.endsWith("1\nMr. Santoso, Budi\n2\nMr. Santoso, Budi\n3\nMr. Santoso, Adi\n"));
		list.getChildAt(0).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// A guest's card passes the stored e-mail along, which the itinerary screen needs to open
		// a guest booking.
		assertEquals(GUEST, i.getStringExtra("com.alsavo.airpaz.prefix.email"));
		assertEquals("Need payment - Rp 1.615.000", open(i).getActionBar().getSubtitle());
	}
}
