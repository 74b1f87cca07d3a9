/*
 * Drives the search tab of MainActivity through its visible widgets and checks what it shows and
 * what it starts. The static helpers carry out one user action each. city opens CityActivity from
 * a from or to box, taps a row and feeds the result back into main. pickDate sets a date through
 * the picker dialog, pax sets the three passenger spinners, and submit presses Search and returns
 * any toast. The tests chain these helpers on one MainActivity, so each step sees the state the
 * earlier steps left.
 */
package com.alsavo.airpaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.CityItemView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the search tab: cities, swap, dates, passengers and submit, the mini note. */
@Config(qualifiers = "en-rID")
public class SearchJobsTest extends AppTestBase {
	/**
	 * Prefix of every extra key in the Intent that starts ResultActivity, joined as PRE +
	 * "triptype", PRE + "adult" and so on.
	 */
	static final String PRE = "com.alsavo.airpaz.prefix.";

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row of this label among the views under v (popular list or laid-out search list). */
	static CityItemView row(View v, String label) {
		// A match needs both the CityItemView type and the exact label of its city, so rows of
		// other types never match.
		if (v instanceof CityItemView && ((CityItemView) v).getAccity().getLabel().equals(label))
			return (CityItemView) v;
		// Depth-first over the children: the first match in child order wins, and null comes back
		// when no row carries the label.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CityItemView r = row(((ViewGroup) v).getChildAt(i), label);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Opens CityActivity from the from/to box, types `typed` (null: popular list), taps `label`, hands the result back. */
	static CityActivity city(MainActivity main, boolean to, String typed, String label) {
		main.findViewById(to ? R.id.searchToWrap : R.id.searchFromWrap).performClick();
		// The request intent is kept before following, because receiveResult needs that same
		// intent to deliver the result back to main.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		CityActivity c = follow(main);
		// With no typed text, rows are looked up under the popular list; otherwise they are looked
		// up in the search ListView, which is filled from the typed text.
		View root = c.findViewById(typed == null ? R.id.popularWrap : R.id.cityList);
		if (typed != null)
			((EditText) c.findViewById(R.id.citySearch)).setText(typed);
		// Rows may appear only after the typed text has been processed, so the lookup is retried
		// inside waitFor, and the assertion names the missing label.
		assertTrue(label, waitFor(() -> {
			// A ListView under Robolectric has no child views until populateItems lays out its
			// adapter items, so row would find nothing without this call.
			if (root instanceof ListView)
				shadowOf((ListView) root).populateItems();
			return row(root, label) != null;
		}));
		row(root, label).performClick();
		// Tapping a row must finish CityActivity on its own; its result code and intent are then
		// handed to main by hand.
		assertTrue(c.isFinishing());
		shadowOf(main).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		return c;
	}

	static Date date(LocalDate d) {
		// Midnight of the day in the default time zone, so the Date matches what the picker sets
		// for that day.
		return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	static String shown(LocalDate d) {
		// Style 7 is passed as is, so expected texts are formatted exactly the way the screen
		// formats them.
		return FormatUtils.formatDateWithStyle(date(d), 7);
	}

	/** Taps a date field and sets `d` in its picker. */
	static void pickDate(MainActivity main, int field, LocalDate d) {
		main.findViewById(field).performClick();
		// The picker may open after the click returns, so the latest dialog is polled until it is
		// a showing DatePickerDialog.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing()));
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero while LocalDate months count from one: a pick in March
		// passes 2.
		p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !p.isShowing());
	}

	/**
	 * The adult spinner starts at one adult, so adult 2 selects position 1, while child and infant
	 * positions equal their counts.
	 */
	static void pax(MainActivity main, int adult, int child, int infant) {
		((Spinner) main.findViewById(R.id.adultBox)).setSelection(adult - 1);
		((Spinner) main.findViewById(R.id.childBox)).setSelection(child);
		((Spinner) main.findViewById(R.id.infantBox)).setSelection(infant);
	}

	/** Presses Search: the toast it shows, or null when ResultActivity was started. */
	static String submit(MainActivity main) {
		// Clearing the toasts first means a null return proves this press showed none, not that an
		// older toast was read.
		ShadowToast.reset();
		main.findViewById(R.id.searchBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pickCities() {
		MainActivity main = startApp();
		CityActivity c = city(main, false, null, "Surabaya - SUB");
		// The same CityActivity serves both boxes, and its title tells which box opened it.
		assertEquals(main.getString(R.string.from), c.getActionBar().getTitle().toString());
		c = city(main, true, "ku", "Kuala Lumpur - KUL");
		assertEquals(main.getString(R.string.to), c.getActionBar().getTitle().toString());
		assertEquals("SUB Surabaya KUL Kuala Lumpur", text(main, R.id.searchFromCode) + " " + text(main, R.id.searchFromName)
				+ " " + text(main, R.id.searchToCode) + " " + text(main, R.id.searchToName));
		// a whole city from the typed search; then back out of the list: nothing changes
		city(main, true, "jak", "Jakarta - CGK | HLP - JKTA");
		assertEquals("JKTA Jakarta", text(main, R.id.searchToCode) + " " + text(main, R.id.searchToName));
		main.findViewById(R.id.searchFromWrap).performClick();
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		CityActivity back = follow(main);
		// Leaving through the home item finishes without a chosen row, and the following assertion
		// shows both codes stay as they were.
		shadowOf(back).clickMenuItem(android.R.id.home);
		assertTrue(back.isFinishing());
		shadowOf(main).receiveResult(asked, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertEquals("SUB JKTA", text(main, R.id.searchFromCode) + " " + text(main, R.id.searchToCode));
		// kept for the next start
		assertEquals("Surabaya - SUB", new SettingTable(main).getSetting("Selectfrom"));
	}

	@Test
	public void swapCities() {
		MainActivity main = startApp();
		city(main, false, "cgk", "Jakarta - CGK");
		city(main, true, "sin", "Singapore - SIN");
		main.findViewById(R.id.swapCityBtn).performClick();
		assertEquals("SIN Singapore CGK Jakarta", text(main, R.id.searchFromCode) + " " + text(main, R.id.searchFromName)
				+ " " + text(main, R.id.searchToCode) + " " + text(main, R.id.searchToName));
		// Swapping also starts an animation on the button; a second press restores the first
		// order.
		assertTrue(main.findViewById(R.id.swapCityBtn).getAnimation() != null);
		main.findViewById(R.id.swapCityBtn).performClick();
		assertEquals("CGK SIN", text(main, R.id.searchFromCode) + " " + text(main, R.id.searchToCode));
	}

	@Test
	public void pickDates() {
		MainActivity main = startApp();
		LocalDate today = LocalDate.now();
		// Defaults at start: departure tomorrow, return three days from today.
		assertEquals(shown(today.plusDays(1)) + " " + shown(today.plusDays(3)), text(main, R.id.departDate) + " " + text(main, R.id.returnDate));
		// a departure after the return moves the return two days later
		pickDate(main, R.id.departDate, today.plusDays(10));
		assertEquals(shown(today.plusDays(10)) + " " + shown(today.plusDays(12)), text(main, R.id.departDate) + " " + text(main, R.id.returnDate));
		// a return before the departure becomes the departure
		pickDate(main, R.id.returnDate, today.plusDays(8));
		assertEquals(shown(today.plusDays(10)), text(main, R.id.returnDate));
		// a past day becomes today
		pickDate(main, R.id.departDate, today.minusDays(5));
		assertEquals(shown(today), text(main, R.id.departDate));
		// one-way hides the return; picking a return goes back to a round trip
		main.findViewById(R.id.setOneWayBtn).performClick();
		// One-way shows "---" for the return and hides the one-way button until a return is picked
		// again.
		assertEquals("---", text(main, R.id.returnDate));
		assertEquals(View.GONE, main.findViewById(R.id.setOneWayBtn).getVisibility());
		pickDate(main, R.id.departDate, today.plusDays(20));
		assertEquals(shown(today.plusDays(20)) + " ---", text(main, R.id.departDate) + " " + text(main, R.id.returnDate));
		pickDate(main, R.id.returnDate, today.plusDays(25));
		assertEquals(shown(today.plusDays(25)), text(main, R.id.returnDate));
		assertEquals(View.VISIBLE, main.findViewById(R.id.setOneWayBtn).getVisibility());
	}

	@Test
	public void passengersAndSubmit() {
		MainActivity main = startApp();
		// Six adults plus one child is rejected before cities are checked.
		pax(main, 6, 1, 0);
		assertEquals(main.getString(R.string.er_max_passengers), submit(main));
		// Two infants with one adult is rejected: each infant needs its own adult.
		pax(main, 1, 0, 2);
		assertEquals(main.getString(R.string.er_adult_less_infant), submit(main));
		city(main, false, "cgk", "Jakarta - CGK");
		// CGK belongs to the Jakarta group JKTA, so this pair counts as the same city.
		city(main, true, "jak", "Jakarta - CGK | HLP - JKTA");
		pax(main, 2, 1, 1);
		assertEquals(main.getString(R.string.er_same_cities), submit(main));
		city(main, true, "den", "Bali Denpasar - DPS");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the search is refused and no activity starts; the saved
		// NetworkInfo is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(main.getString(R.string.er_no_connection_found), submit(main));
		assertNull(shadowOf(main).peekNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(online);
		// One-way is chosen here, so the extras carry "one-way" and only a departure date.
		main.findViewById(R.id.setOneWayBtn).performClick();
		assertNull(submit(main));
		Intent i = shadowOf(main).peekNextStartedActivity();
		LocalDate d = LocalDate.now().plusDays(1);
		// The departure date travels as dd-MM-yyyy with zero padding: day 5 of month 3 gives "05-"
		// and "03-" before the year.
		assertEquals("one-way Jakarta Bali Denpasar " + String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()) + " 2 1 1",
				i.getStringExtra(PRE + "triptype") + " " + i.getStringExtra(PRE + "fromName") + " " + i.getStringExtra(PRE + "toName")
						+ " " + i.getStringExtra(PRE + "dptdate") + " " + i.getIntExtra(PRE + "adult", 0) + " "
						+ i.getIntExtra(PRE + "child", 0) + " " + i.getIntExtra(PRE + "infant", 0));
		// A single-airport origin yields a one-element code array.
		assertArrayEquals(new String[] { "CGK" }, i.getStringArrayExtra(PRE + "fromCode"));
		ResultActivity r = follow(main);
		// ResultActivity fills its detail line after it starts, so the test waits for text before
		// comparing.
		assertTrue(waitFor(() -> text(r, R.id.detailPassenger).length() > 0));
		assertEquals("2 Adults \u00b7 1 Child \u00b7 1 Infant " + main.getString(R.string.one_way), text(r, R.id.detailPassenger) + " " + text(r, R.id.resultType));
		assertEquals("Jakarta - Bali Denpasar", r.getActionBar().getTitle().toString());
	}

	@Test
	public void miniNote() {
		MainActivity main = startApp();
		TextView note = (TextView) main.findViewById(R.id.miniNoteValue);
		// The note stays hidden until its content loads, so visibility is polled first.
		assertTrue(waitFor(() -> note.getVisibility() == View.VISIBLE));
		assertEquals("Fly to Bali with Lion Air from IDR 495k", note.getText().toString());
		note.performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.example.com/promo/bali", i.getAction() + " " + i.getDataString());
	}
}
