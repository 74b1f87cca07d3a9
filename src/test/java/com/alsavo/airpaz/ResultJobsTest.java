/*
 * Drives the flight result screen end to end with Robolectric: a search on the main screen starts
 * it, then tests read, filter, sort and choose results and move through its pages. The backend
 * answers the schedule search and one live crawl per carrier; record() wraps its routes to log
 * each call. Results arrive while crawls finish, so loaded() waits for the crawl count and
 * spinner, and settle() runs the delayed redraws and draws the screen so the pager can end its
 * scroll. Cards are reduced by card() to one line of code, type, times and price, and most
 * comparisons go through same() because equal fares may come in any order.
 */
package com.alsavo.airpaz;

import static com.alsavo.airpaz.SearchJobsTest.city;
import static com.alsavo.airpaz.SearchJobsTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Airport;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.loader.FlightSearchLoader;
import com.alsavo.airpaz.ui.AirlineCheckBox;
import com.alsavo.airpaz.ui.CalendarDayView;
import com.alsavo.airpaz.ui.FlightResultCard;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.Backend;

/** Jobs of the result screen: results, filter, sort, fare calendar, choosing flights, one-stop, cancel and Up. */
@Config(qualifiers = "en-rID")
public class ResultJobsTest extends AppTestBase {
	/**
	 * The date format used as the key of a calendar day and for the search intent's date extras.
	 */
	static final DateTimeFormatter KEY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	/**
	 * Route handlers may be called off the main thread, so the log is synchronized.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	/** Logs the calls of these paths as "path from-to cn". */
	void record(String... paths) {
		for (String path : paths) {
			Backend.Route r = backend.routes.get(path);
			// Each path's handler is replaced by one that logs and then calls the saved handler,
			// so replies are unchanged.
			backend.routes.put(path, p -> {
				// The crawler name cn is added only when the call has one; a schedule search logs
				// "searchflight/flight CGK-DPS".
				calls.add(path + " " + p.get("from") + "-" + p.get("to") + (p.containsKey("cn") ? " " + p.get("cn") : ""));
				return r.handle(p);
			});
		}
	}

	/** The first day from the day after tomorrow on that falls on d. */
	static LocalDate next(DayOfWeek d) {
		// Starting two days ahead keeps the chosen day away from today and tomorrow; from a
		// Wednesday, next(WEDNESDAY) gives the Wednesday a week later.
		LocalDate x = LocalDate.now().plusDays(2);
		while (x.getDayOfWeek() != d)
			x = x.plusDays(1);
		return x;
	}

	/** Runs the 200 ms redraws of filter and sort; then a drawing of the screen ends the pager's scroll, as on a device. */
	static void settle(ResultActivity r) {
		// A full second covers the 200 ms delayed redraws, including any that queue another.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		for (int i = 0; i < 2; i++)
			r.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		waitFor(() -> true);
	}

	/** Searches from..to on the search tab (rtn null: one way) and waits until the results stop loading. */
	static ResultActivity search(MainActivity main, String from, String to, LocalDate dpt, LocalDate rtn) {
		// The last three letters of "Jakarta - CGK" give the lower-case code typed in the city
		// field.
		city(main, false, from.substring(from.length() - 3).toLowerCase(), from);
		city(main, true, to.substring(to.length() - 3).toLowerCase(), to);
		pickDate(main, R.id.departDate, dpt);
		if (rtn == null)
			main.findViewById(R.id.setOneWayBtn).performClick();
		else
			pickDate(main, R.id.returnDate, rtn);
		main.findViewById(R.id.searchBtn).performClick();
		ResultActivity r = follow(main);
		// A search that never stops loading fails here rather than in a later comparison.
		assertTrue("loading ends", loaded(r));
		return r;
	}

	static boolean loaded(ResultActivity r) {
		View spin = r.findViewById(R.id.crawlSpin);
		// Both conditions are needed: the spinner is only hidden after the last crawl has ended.
		return waitFor(() -> r.pendingCrawls == 0 && spin.getVisibility() != View.VISIBLE);
	}

	static String card(View c) {
		String code2 = text(c, R.id.flightCode2);
		// A one-stop card joins its two flight codes with "+", as in "JT590+IW1830 One stop
		// 07:00-08:30 Rp 770.000".
		return text(c, R.id.flightCode1) + (code2.isEmpty() ? "" : "+" + code2) + " " + text(c, R.id.resultType) + " "
				+ text(c, R.id.departTime1) + "-" + text(c, R.id.arriveTime1) + " " + text(c, R.id.price);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The cards on the result page, in order. */
	static List<String> cards(ResultActivity r) {
		ViewGroup c = (ViewGroup) r.findViewById(R.id.resultContainer);
		List<String> l = new ArrayList<>();
		// A missing or hidden result container gives an empty list.
		for (int i = 0; c != null && c.getVisibility() == View.VISIBLE && i < c.getChildCount(); i++)
			l.add(card(c.getChildAt(i)));
		return l;
	}

	static FlightResultCard tap(ResultActivity r, String code) {
		ViewGroup c = (ViewGroup) r.findViewById(R.id.resultContainer);
		for (int i = 0; i < c.getChildCount(); i++)
			if (card(c.getChildAt(i)).startsWith(code + " ")) {
				FlightResultCard f = (FlightResultCard) c.getChildAt(i);
				f.performClick();
				return f;
			}
		// The failure lists the cards shown, so a missing flight shows what was there instead.
		throw new AssertionError(code + " not in " + cards(r));
	}

	/** The texts shown on a page (recursively), joined by "|". */
	static String shown(View v) {
		// A TextView returns its text without looking further, and hidden views give nothing.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(shown(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Opens tab i of the main screen: its page. */
	static View tab(MainActivity main, int i) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingtabs)).getChildAt(0)).getChildAt(i).performClick();
		// This is the tag a fragment pager adapter gives page i, so the page's fragment is found
		// once it exists.
		String tag = "android:switcher:" + R.id.mainpager + ":" + i;
		assertTrue(waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null));
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	static void check(ResultActivity r, int id, boolean on) {
		((CheckBox) r.findViewById(id)).setChecked(on);
		settle(r);
	}

	@Test
	public void resultsInChosenCurrency() {
		// Only these three routes are logged.
		record("searchflight/flight", "livecrawl/dptflight", "livecrawl/rtnflight");
		MainActivity main = startApp();
		// sign in on the settings tab, then choose US$ there
		View set = tab(main, 3);
		((EditText) set.findViewById(R.id.emailLogin)).setText("agent@example.com");
		((EditText) set.findViewById(R.id.passLogin)).setText("secret123");
		((ViewGroup) set.findViewById(R.id.loginLayout)).getChildAt(2).performClick();
		assertTrue(waitFor(main::isFinishing));
		MainActivity in = follow(main);
		ViewGroup options = (ViewGroup) tab(in, 3).findViewById(R.id.optionList);
		((ViewGroup) options.getChildAt(options.getChildCount() - 1)).getChildAt(0).performClick();
		// The currency dialog lists codes in the application's order, so the item index of "USD"
		// picks US dollars.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((Airdata) in.getApplication()).getCurrencyCodesList().indexOf("USD"));
		tab(in, 0);
		LocalDate wed = next(DayOfWeek.WEDNESDAY);
		ResultActivity r = search(in, "Jakarta - CGK", "Bali Denpasar - DPS", wed, wed.plusDays(2));
		// one schedule search, one live crawl per crawler flying the route on Wednesday; OD360 is found by its crawl only
		Collections.sort(calls);
		assertEquals(List.of("livecrawl/dptflight CGK-DPS Airasia_Airway", "livecrawl/dptflight CGK-DPS Garuda", "livecrawl/dptflight CGK-DPS Lion_Air",
				"livecrawl/dptflight CGK-DPS Malindo_Air", "searchflight/flight CGK-DPS"), calls);
		same(List.of("QZ7510 Direct 17:00-19:50 US$ 36.66", "JT34 Direct 06:00-08:50 US$ 40.74", "OD360 Direct 19:30-22:20 US$ 52.96",
				"JT590+IW1830 One stop 07:00-08:30 US$ 57.03", "GA404 Transit 09:00-13:30 US$ 73.33", "GA402 Direct 07:45-10:40 US$ 81.48"), cards(r));
		// With results shown, the info message stays hidden.
		assertEquals(View.GONE, r.findViewById(R.id.resultInfoWrap).getVisibility());
		back(r);
		// Back on the first step closes the result screen.
		assertTrue(r.isFinishing());
		// no route at all; a route whose only flight does not fly on Mondays
		for (ResultActivity none : new ResultActivity[] { search(in, "Surabaya - SUB", "Kuala Lumpur - KUL", wed, null),
				search(in, "Jakarta - HLP", "Bali Denpasar - DPS", next(DayOfWeek.MONDAY), null) }) {
			// Both searches give the no-flight message and no cards.
			assertEquals(in.getString(R.string.er_no_flight), text(none.findViewById(R.id.resultpager), R.id.resultInfoText));
			assertTrue(cards(none).isEmpty());
		}
	}

	static void back(ResultActivity r) {
		// The key is handed to the activity's own handler, which decides between undoing a step
		// and closing.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(r);
	}

	/** The check boxes of the airline filter. */
	static List<String> airlines(ResultActivity r) {
		ViewGroup g = (ViewGroup) r.findViewById(R.id.filterAirlines);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++)
			l.add(((AirlineCheckBox) g.getChildAt(i)).getAirlineName());
		return l;
	}

	/**
	 * The cards for a Wednesday search from CGK to DPS in rupiah, one adult.
	 */
	static final String JT34 = "JT34 Direct 06:00-08:50 Rp 495.000", QZ = "QZ7510 Direct 17:00-19:50 Rp 495.000", OD = "OD360 Direct 19:30-22:20 Rp 715.000",
			ONE = "JT590+IW1830 One stop 07:00-08:30 Rp 770.000", GA4 = "GA404 Transit 09:00-13:30 Rp 990.000", GA2 = "GA402 Direct 07:45-10:40 Rp 1.100.000";

	/** The same cards, in any order (fares of equal price come in the order their crawls ended). */
	static void same(List<String> expected, List<String> actual) {
		// Sets compare without order; the size check then catches a card listed twice, which the
		// sets would hide.
		assertEquals(new java.util.TreeSet<>(expected), new java.util.TreeSet<>(actual));
		assertEquals(expected.size(), actual.size());
	}

	/**
	 * Only for rupiah cards: the price part from "Rp" on.
	 */
	static List<String> prices(List<String> cards) {
		List<String> l = new ArrayList<>();
		for (String c : cards)
			l.add(c.substring(c.indexOf("Rp")));
		return l;
	}

	@Test
	public void filter() {
		LocalDate wed = next(DayOfWeek.WEDNESDAY);
		ResultActivity r = search(startApp(), "Jakarta - CGK", "Bali Denpasar - DPS", wed, null);
		shadowOf(r).clickMenuItem(R.id.filter_menu_toggle);
		assertTrue(r.findViewById(R.id.filterAirlines).isShown());
		// Malindo Air is known only from its crawl
		assertEquals(List.of("AirAsia", "Garuda Indonesia", "Lion Air", "Wings Air", "Malindo Air"), airlines(r));
		// All six Wednesday flights before any filter.
		same(List.of(JT34, QZ, OD, ONE, GA4, GA2), cards(r));
		// scrolling down the list moves the sticky bar
		r.findViewById(R.id.resultScrollView).scrollTo(0, 40);
		// Scrolling sets a translation on the sticky bar.
		assertTrue(r.findViewById(R.id.sticky).getTranslationY() != 0);
		check(r, R.id.directCheck, false);
		// Only one-stop and transit cards remain without direct flights.
		same(List.of(ONE, GA4), cards(r));
		check(r, R.id.transitCheck, false);
		same(List.of(ONE), cards(r));
		check(r, R.id.directCheck, true);
		check(r, R.id.transitCheck, true);
		check(r, R.id.onestopCheck, false);
		same(List.of(JT34, QZ, OD, GA4, GA2), cards(r));
		ViewGroup g = (ViewGroup) r.findViewById(R.id.filterAirlines);
		((CheckBox) g.getChildAt(airlines(r).indexOf("Garuda Indonesia")).findViewById(R.id.ccb)).setChecked(false);
		settle(r);
		same(List.of(JT34, QZ, OD), cards(r));
		check(r, R.id.baggageCheck, true);
		// Of the direct flights left, only JT34 and OD360 pass the baggage filter.
		same(List.of(JT34, OD), cards(r));
		// none of them lands the next day
		check(r, R.id.nightCheck, true);
		same(List.of(), cards(r));
		check(r, R.id.nightCheck, false);
		same(List.of(JT34, OD), cards(r));
		shadowOf(r).clickMenuItem(R.id.filter_menu_toggle);
		assertFalse(r.findViewById(R.id.filterAirlines).isShown());
	}

	@Test
	public void sort() {
		LocalDate wed = next(DayOfWeek.WEDNESDAY);
		ResultActivity r = search(startApp(), "Jakarta - CGK", "Bali Denpasar - DPS", wed, null);
		List<List<String>> orders = new ArrayList<>();
		// Each sort runs from the order the previous one left behind.
		for (int id : new int[] { R.id.sortRadioHighPrice, R.id.sortRadioLowTime, R.id.sortRadioHighTime, R.id.sortRadioLowPrice }) {
			r.findViewById(id).performClick();
			settle(r);
			orders.add(cards(r));
		}
		same(List.of(JT34, QZ, OD, ONE, GA4, GA2), orders.get(0));
		// JT34 and QZ7510 share 495000, so for price sorts only the price order is fixed.
		assertEquals(List.of("Rp 1.100.000", "Rp 990.000", "Rp 770.000", "Rp 715.000", "Rp 495.000", "Rp 495.000"), prices(orders.get(0)));
		// Times ascending and descending have a single order, compared in full.
		assertEquals(List.of(JT34, ONE, GA2, GA4, QZ, OD), orders.get(1));
		assertEquals(List.of(OD, QZ, GA4, GA2, ONE, JT34), orders.get(2));
		assertEquals(List.of("Rp 495.000", "Rp 495.000", "Rp 715.000", "Rp 770.000", "Rp 990.000", "Rp 1.100.000"), prices(orders.get(3)));
	}

	static CalendarDayView day(View v, String key) {
		// Depth-first search for the day view whose key is that date; null when no month holds it.
		if (v instanceof CalendarDayView && ((CalendarDayView) v).getKey().equals(key))
			return (CalendarDayView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CalendarDayView d = day(((ViewGroup) v).getChildAt(i), key);
			if (d != null)
				return d;
		}
		return null;
	}

	/** On the calendar page taps d, showing price; the search starts again for the dates expected. */
	static ResultActivity calendar(ResultActivity r, LocalDate d, String price, LocalDate dpt, LocalDate rtn) {
		// Page 1 of the result pager is the fare calendar.
		r.viewPager.setCurrentItem(1);
		assertTrue(waitFor(() -> day(r.findViewById(R.id.calendarList), d.format(KEY)) != null));
		// two months, from this one
		assertEquals(2, ((ViewGroup) r.findViewById(R.id.calendarList)).getChildCount());
		CalendarDayView v = day(r.findViewById(R.id.calendarList), d.format(KEY));
		assertEquals(d.getDayOfMonth() + " " + price, text(v, R.id.calday) + " " + text(v, R.id.calprice));
		v.performClick();
		// Tapping a day closes this result screen and starts a new one for the new dates.
		assertTrue(r.isFinishing());
		// Peeking leaves the intent in place, so follow() below can still start the new screen.
		Intent i = shadowOf(r).peekNextStartedActivity();
		assertEquals(dpt.format(KEY) + " " + rtn.format(KEY), i.getStringExtra(SearchJobsTest.PRE + "dptdate") + " " + i.getStringExtra(SearchJobsTest.PRE + "rtndate"));
		ResultActivity n = follow(r);
		assertTrue(loaded(n));
		return n;
	}

	@Test
	public void fareCalendar() {
		LocalDate wed = next(DayOfWeek.WEDNESDAY);
		ResultActivity r = search(startApp(), "Jakarta - CGK", "Bali Denpasar - DPS", wed, wed.plusDays(2));
		// the cheapest adult fare of the day, in thousands; a departure after the return moves the return with it
		ResultActivity n = calendar(r, wed.plusDays(7), "495", wed.plusDays(7), wed.plusDays(7));
		assertEquals(String.format("%02d", wed.plusDays(7).getDayOfMonth()), text(n.findViewById(R.id.resultpager), R.id.showDay));
		same(List.of(JT34, QZ, OD, ONE, GA4, GA2), cards(n));
		tap(n, "JT34");
		// Tapping a departure moves to step 1, whose return fares load as new crawls.
		assertTrue(waitFor(() -> n.currentStep == 1 && loaded(n)));
		// at the return step the return fares show; a return before the departure moves the departure with it
		ResultActivity e = calendar(n, wed.plusDays(5), "473", wed.plusDays(5), wed.plusDays(5));
		// a month drawn again keeps its days
		e.viewPager.setCurrentItem(1);
		assertTrue(waitFor(() -> ((ViewGroup) e.findViewById(R.id.calendarList)).getChildCount() == 2));
		com.alsavo.airpaz.ui.CalendarWrapView m = (com.alsavo.airpaz.ui.CalendarWrapView) ((ViewGroup) e.findViewById(R.id.calendarList)).getChildAt(0);
		// Setting the fares again on the first month must leave its shown texts unchanged, with no
		// duplicate days.
		m.setFare(null);
		String once = shown(m);
		m.setFare(null);
		assertEquals(once, shown(m));
	}

	static String summary(ResultActivity r) {
		// Choosing the last flight moves the pager to page 2, the summary, once its continue
		// button shows.
		assertTrue(waitFor(() -> r.viewPager.getCurrentItem() == 2 && r.findViewById(R.id.continueBtn).isShown()));
		settle(r);
		return shown(r.findViewById(R.id.mainSelectedWrap));
	}

	static String day(LocalDate d) {
		// The same formatting the summary uses for its leg dates.
		return com.alsavo.airpaz.helper.FormatUtils.formatDate(SearchJobsTest.date(d));
	}

	@Test
	public void chooseDepartureThenReturn() {
		MainActivity main = startApp();
		// Two adults, one child, one infant.
		SearchJobsTest.pax(main, 2, 1, 1);
		LocalDate wed = next(DayOfWeek.WEDNESDAY);
		ResultActivity r = search(main, "Jakarta - CGK", "Bali Denpasar - DPS", wed, wed.plusDays(2));
		tap(r, "JT34");
		assertTrue(waitFor(() -> r.currentStep == 1 && loaded(r) && !cards(r).isEmpty()));
		assertEquals("Bali Denpasar - Jakarta", r.getActionBar().getTitle().toString());
		// Return cards are sorted by price, lowest first.
		assertEquals(List.of("QZ7511 Direct 20:30-21:25 Rp 473.000", "JT35 Direct 09:30-10:20 Rp 495.000", "IW1831+JT591 One stop 12:00-12:15 Rp 770.000",
				"GA403 Direct 12:00-12:55 Rp 1.100.000"), cards(r));
		tap(r, "JT35");
		// fares per passenger type, the Lion Air fee for adult and child, the 10 % promo of both legs
		String leg = "2 Adult|1.100.000|1 Child|550.000|1 Infant|50.000|Convenience fee|75.000|Discount|-165.000|";
		assertEquals("Depart - " + day(wed) + "|Change|JT34|CGK|06:00| - |DPS|08:50||" + leg + "Return - " + day(wed.plusDays(2))
				+ "|Change|JT35|DPS|09:30| - |CGK|10:20||" + leg + "Total|Rp 3.220.000|", summary(r));
		// the result tab tells the flights are chosen
		r.viewPager.setCurrentItem(0);
		settle(r);
		// With both flights chosen, the result page shows the final-result message instead of
		// cards.
		assertEquals(r.getString(R.string.info_final_result), text(r.findViewById(R.id.resultpager), R.id.resultInfoText));
		assertTrue(cards(r).isEmpty());
	}

	@Test
	public void oneStop() {
		MainActivity main = startApp();
		// IW1830 has no seat left on Saturdays
		ResultActivity r = search(main, "Jakarta - CGK", "Bali Denpasar - DPS", next(DayOfWeek.SATURDAY), null);
		tap(r, "JT590+IW1830");
		// Choosing the one-stop flight checks the second segment's seats first and shows the
		// unavailable message.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.getString(R.string.er_1stop_unavail), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(r);
		// After the message the choice is undone and the first step stays.
		assertEquals(0, r.currentStep);
		// Four flights on Saturday; QZ7510 and GA402 do not appear that day.
		same(List.of(JT34, OD, ONE, GA4), cards(r));
		back(r);
		ResultActivity w = search(main, "Jakarta - CGK", "Bali Denpasar - DPS", next(DayOfWeek.WEDNESDAY), null);
		tap(w, "JT590+IW1830");
		// The one-stop summary lists both segments and their own adult fares: 440000 + 330000 =
		// 770000.
		assertEquals("Depart - " + day(next(DayOfWeek.WEDNESDAY)) + "|Change|JT590|CGK|07:00| - |SUB|08:30||IW1830|SUB|09:30| - |DPS|11:30||"
				+ "1 Adult|440.000|1 Adult|330.000|Total|Rp 770.000|", summary(w));
		// booked, the itinerary's total is the summary's
		PassdataActivity pd = BookingJobsTest.proceed(w);
		BookingJobsTest.contact(BookingJobsTest.page(pd, 0), "Ann", "Lee", "+6281234567890");
		BookingJobsTest.passenger(BookingJobsTest.page(pd, 1), "Budi", "Santoso", 30);
		BookingJobsTest.book(pd, 2);
	}

	@Test
	public void cancelAndUp() {
		LocalDate wed = next(DayOfWeek.WEDNESDAY);
		ResultActivity r = search(startApp(), "Jakarta - CGK", "Bali Denpasar - DPS", wed, wed.plusDays(2));
		FlightResultCard stale = tap(r, "JT34");
		assertTrue(waitFor(() -> r.currentStep == 1 && loaded(r) && !cards(r).isEmpty()));
		List<String> returns = cards(r);
		// a late tap on a card of the departure list is ignored, the return list stays
		stale.performClick();
		assertEquals(returns, cards(r));
		tap(r, "QZ7511");
		assertTrue(summary(r).contains("|QZ7511|"));
		// Cancelling the return goes back to step 1 on the result page with the same return list.
		r.findViewById(R.id.returnCancel).performClick();
		settle(r);
		assertEquals("1 0", r.currentStep + " " + r.viewPager.getCurrentItem());
		assertEquals(returns, cards(r));
		tap(r, "JT35");
		assertTrue(summary(r).contains("|JT35|"));
		// back from the summary cancels the return, then the departure
		back(r);
		assertEquals("1 0", r.currentStep + " " + r.viewPager.getCurrentItem());
		assertEquals(returns, cards(r));
		// A second back undoes the departure and shows the outbound results again.
		back(r);
		assertEquals(0, r.currentStep);
		assertEquals("Jakarta - Bali Denpasar", r.getActionBar().getTitle().toString());
		same(List.of(JT34, QZ, OD, ONE, GA4, GA2), cards(r));
		tap(r, "GA402");
		assertTrue(waitFor(() -> r.currentStep == 1 && loaded(r) && !cards(r).isEmpty()));
		tap(r, "JT35");
		assertTrue(summary(r).contains("|GA402|CGK|07:45| - |DPS|10:40||1 Adult|1.100.000|Return"));
		// Cancelling the departure from the summary drops both choices at once.
		r.findViewById(R.id.departCancel).performClick();
		settle(r);
		assertEquals(0, r.currentStep);
		same(List.of(JT34, QZ, OD, ONE, GA4, GA2), cards(r));
		back(r);
		assertTrue(r.isFinishing());
		// Up: the main screen in a new task
		Instrumentation.ActivityMonitor up = ShadowInstrumentation.getInstrumentation().addMonitor(MainActivity.class.getName(), null, true);
		shadowOf(r).clickMenuItem(android.R.id.home);
		assertEquals(1, up.getHits());
	}

	/** One live crawl of cn from CGK to DPS on day into leg, through the app's crawl loader. */
	static void crawl(MainActivity main, FlightSearchResult leg, String day, String cn) {
		// The loader runs synchronously here, adding what the crawl returns into leg for one adult
		// in rupiah.
		new FlightSearchLoader(main, "0", "CGK", "DPS", day, null, 1, 0, 0, "IDR", cn, 0, 0, 0, 0, leg).fetchResults();
	}

	@Test
	public void crawlParsing() throws Exception {
		MainActivity main = startApp();
		String day = next(DayOfWeek.WEDNESDAY).format(DateTimeFormatter.ofPattern("ddMMyyyy"));
		FlightSearchResult leg = new FlightSearchResult(0);
		// The leg starts with only its two airports, so a flight from the crawl adds itself.
		leg.addAirport(new Airport("CGK"));
		leg.addAirport(new Airport("DPS"));
		// a flight the schedule did not list is added, with its airports
		crawl(main, leg, day, "Malindo_Air");
		// the same flight again is merged; a crawler without flights that day changes nothing
		crawl(main, leg, day, "Malindo_Air");
		crawl(main, leg, day, "Scoot");
		// Two crawls of the same carrier still give one flight.
		assertEquals(1, leg.getFlights().size());
		Flight f = (Flight) leg.getFlights().get(0);
		// The flight key joins origin, destination, flight code and arrival time: "CGK" + "DPS" +
		// "OD360" + "2220".
		assertEquals("CGK DPS OD360 CGKDPSOD3602220 715000", f.getOriginAirport().getCode() + " " + f.getDestinationAirport().getCode() + " "
				+ f.getCarrier(0) + " " + f.getFlightKey() + " " + f.calculatePrice(0, true));
		// a record of an airline the app does not know is left out
		Backend.Route live = backend.routes.get("livecrawl/dptflight");
		// The crawl reply names an airline unknown to the app, so its flight is skipped.
		backend.routes.put("livecrawl/dptflight", p -> live.handle(p).replace("Lion Air", "Nobody Air"));
		crawl(main, leg, day, "Lion_Air");
		assertEquals(1, leg.getFlights().size());
	}
}
