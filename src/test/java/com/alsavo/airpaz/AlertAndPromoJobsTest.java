/*
 * Drives the price alert and promo screens through Robolectric, with English language and
 * Indonesian region qualifiers, so that dates and prices have a fixed shape. Helpers log in by
 * typing on the settings tab, open settings options by row index, and pick cities and dates
 * through the real city screen and date dialog. They also read list rows as visible texts joined
 * by '|'. Started activities are reached with follow, and results are handed back by hand with
 * result, so each test calls these helpers in the order a user would. Some tests add alerts
 * through PriceAlertApi under member id 42, so the list has known rows.
 */
package com.alsavo.airpaz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsavo.airpaz.api.PriceAlertApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.CityItemView;
import com.alsavo.airpaz.ui.PromoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Price alert and promo jobs, from the screens a user starts, against the backend stand-in. */
@Config(qualifiers = "en-rID")
public class AlertAndPromoJobsTest extends AppTestBase {

	/**
	 * The login button is reached as the third child of the login layout. A successful login
	 * finishes this main screen, and the screen it starts is returned.
	 */
	static MainActivity login() {
		MainActivity main = startApp();
		tab(main, 3);
		((EditText) main.findViewById(R.id.emailLogin)).setText("agent@example.com");
		((EditText) main.findViewById(R.id.passLogin)).setText("secret123");
		((ViewGroup) main.findViewById(R.id.loginLayout)).getChildAt(2).performClick();
		waitFor(() -> main.isFinishing());
		return follow(main);
	}

	static void tab(MainActivity main, int i) {
		((ViewPager) main.findViewById(R.id.mainpager)).setCurrentItem(i);
		waitFor(() -> true);
	}

	/** The settings tab's option row i (3 = price alerts, 6 = currency), clicked. */
	static void option(MainActivity main, int i) {
		// The settings tab must be current for the option list to exist. The first child of each
		// option row is the part that takes the click.
		tab(main, 3);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.optionList)).getChildAt(i)).getChildAt(0).performClick();
	}

	static PriceAlertActivity alertList(MainActivity main) {
		option(main, 3);
		PriceAlertActivity list = follow(main);
		// This waits for at least one row, so an account with no alerts would wait until waitFor
		// gives up.
		waitFor(() -> list.findViewById(R.id.paList).getVisibility() == View.VISIBLE && rows(list).size() > 0);
		return list;
	}

	/**
	 * Unlike the texts helper in AccountJobsTest, this one skips hidden ViewGroups too and returns
	 * a fresh String per view. Every visible non-empty text ends with '|'.
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('|');
		if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static List<String> rows(Activity a) {
		// The screen type picks the list: the alert list on the price alert screen, and the promo
		// list on the main screen.
		ListView l = a.findViewById(a instanceof PriceAlertActivity ? R.id.paList : R.id.mainPromoList);
		List<String> r = new ArrayList<>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			r.add(texts(l.getAdapter().getView(i, null, l)));
		return r;
	}

	/** The form's default window, tomorrow to 30 days later, as shown. */
	static String defaultDates(String sep) {
		// The two add calls accumulate. For example, if today is the 1st of a 31-day month, the
		// window runs from the 2nd to the 1st of the next month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 1);
		String from = FormatUtils.formatDate(c.getTime());
		c.add(Calendar.DAY_OF_YEAR, 30);
		return from + sep + FormatUtils.formatDate(c.getTime());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends View> List<T> find(View v, Class<T> c) {
		List<T> r = new ArrayList<>();
		// The root itself is included when it matches, and matches come back in depth-first order.
		if (c.isInstance(v))
			r.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				r.addAll(find(((ViewGroup) v).getChildAt(i), c));
		return r;
	}

	static List<PromoView> promos(PromoActivity a) {
		return find(a.findViewById(R.id.prList), PromoView.class);
	}

	/** Clicks click (which opens CityActivity), taps the popular city with that code, hands the result back. */
	static void pickCity(Activity from, View click, String code) {
		click.performClick();
		CityActivity city = follow(from);
		// The city screen fills its popular cities asynchronously. Without a view carrying the
		// code, the test fails by name.
		waitFor(() -> find(city.getWindow().getDecorView(), CityItemView.class).size() > 0);
		for (CityItemView v : find(city.getWindow().getDecorView(), CityItemView.class))
			if (v.getAccity().getCode().equals(code)) {
				v.performClick();
				result(from, city);
				return;
			}
		fail("no city " + code);
	}

	static void result(Activity to, Activity from) {
		// Unlike the helper in AccountJobsTest, this passes the child's own intent and does not
		// wait, so callers wait on the effect themselves.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static void pickDate(Activity a, int field, int y, int m, int d) {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(field).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, as in DatePicker. For example, (2027, 1, 10) sets 10 Feb 2027.
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	static void select(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		waitFor(() -> true);
	}

	static void fill(Activity a, int comparison, String start, String end) {
		select(a, R.id.paComparison, comparison);
		((EditText) a.findViewById(R.id.paStartPrice)).setText(start);
		// A null end leaves the end-price field as it was, which is used for the single-price
		// comparisons.
		if (end != null)
			((EditText) a.findViewById(R.id.paEndPrice)).setText(end);
	}

	/** Presses the save menu item and waits while its task runs; true when the screen closed. */
	static boolean save(Activity a) {
		// Resetting first means that a toast read afterwards comes from this save, not from an
		// earlier one.
		ShadowToast.reset();
		shadowOf(a).clickMenuItem(R.id.submit_price_alert);
		// The wait lasts while a progress dialog is showing, which is how the save task's run is
		// detected.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return a.isFinishing();
	}

	/** Long-presses (or taps) a row and chooses item of the context menu it opens. */
	static void contextItem(View row, int item, boolean tap) {
		Dialog before = ShadowDialog.getLatestDialog();
		// Rows built just after a reload may not be attached yet, and a click on a detached row
		// would open no menu.
		waitFor(() -> row.isAttachedToWindow());
		if (tap)
			row.performClick();
		else
			row.performLongClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	static View row(Activity a, int i) {
		// The child index counts from the first visible row of the list.
		return ((ListView) a.findViewById(R.id.paList)).getChildAt(i);
	}

	@Test
	public void alertListShowsAlertsAndDeletesFromContextMenu() {
		MainActivity main = login();
		Airdata app = (Airdata) main.getApplication();
		PriceAlertApi api = new PriceAlertApi();
		// In these calls the dates are day, month and year digits. A ">" comparison with "-" as
		// the end price lists as "More than", while "-" with two prices lists as "Between".
		api.addPriceAlert(app.getToken(), 42, "IDR", app.getEmail(), "Jakarta - CGK", "Surabaya - SUB", "10012027", "15012027", ">", "750000", "-");
		api.addPriceAlert(app.getToken(), 42, "USD", app.getEmail(), "Singapore - SIN", "Bali Denpasar - DPS", "01022027", "28022027", "-", "100", "250.5");
		PriceAlertActivity list = alertList(main);
		// The list holds the alert the account already had, then the two added above.
		assertEquals(Arrays.asList("CGK|Jakarta|DPS|Bali Denpasar|01 Jan 2016 - 31 Dec 2016|Less than Rp 600.000|",
				"CGK|Jakarta|SUB|Surabaya|10 Jan 2027 - 15 Jan 2027|More than Rp 750.000|",
				"SIN|Singapore|DPS|Bali Denpasar|01 Feb 2027 - 28 Feb 2027|Between US$ 100 - 250.5|"), rows(list));

		// Context item 1 is delete. Removing row 1 leaves the alert that was below it in its
		// place.
		contextItem(row(list, 1), 1, false);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("Price alert deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(list).get(1).startsWith("SIN|Singapore"));
		// The backend's own count confirms the delete went through, not just a change to the list.
		assertEquals(2, api.getPriceAlerts(app.getToken(), 42).length());

		contextItem(row(list, 1), 1, false);
		waitFor(() -> rows(list).size() == 1);
		contextItem(row(list, 0), 1, false);
		// When the last alert goes, the list is hidden and the info text shows in its place.
		waitFor(() -> list.findViewById(R.id.paList).getVisibility() == View.GONE);
		assertEquals("No data", text(list, R.id.paInfoText));
		assertEquals(0, api.getPriceAlerts(app.getToken(), 42).length());
	}

	@Test
	public void newAlertFromSearchTabIsSavedAndListed() {
		MainActivity main = login();
		tab(main, 0);
		main.findViewById(R.id.alertBtn).performClick();
		NewPriceAlertActivity form = follow(main);
		String shown = texts(form.findViewById(android.R.id.content));
		// The form opens with the search tab's cities, the default date window, and the app
		// currency.
		assertTrue(shown, shown.startsWith("From|CGK|Jakarta|To|DPS|Bali Denpasar|Start date|" + defaultDates("|End date|") + "|Currency|IDR|Price|Less than|-|"));

		pickCity(form, form.findViewById(R.id.paToWrap), "SUB");
		fill(form, 1, "750000", null);
		// Start 10 Feb and end 15 Jan reverse the window, so the save is refused and the form
		// stays open.
		pickDate(form, R.id.paStartDate, 2027, 1, 10);
		pickDate(form, R.id.paEndDate, 2027, 0, 15);
		assertFalse(save(form));
		assertEquals("The end date must not be before the start date", ShadowToast.getTextOfLatestToast());

		pickDate(form, R.id.paStartDate, 2027, 0, 10);
		assertTrue(save(form));
		assertEquals("Price alert added", ShadowToast.getTextOfLatestToast());
		// A successful save from the search tab closes the form and opens the alert list, which
		// the test then follows.
		PriceAlertActivity list = follow(form);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("CGK|Jakarta|SUB|Surabaya|10 Jan 2027 - 15 Jan 2027|More than Rp 750.000|", rows(list).get(1));
	}

	@Test
	public void alertFromListMenuAndEdit() {
		PriceAlertActivity list = alertList(login());
		shadowOf(list).clickMenuItem(R.id.newAlertBtn);
		NewPriceAlertActivity form = follow(list);
		pickCity(form, form.findViewById(R.id.paFromWrap), "SIN");
		// The currency spinner is indexed like the application's currency code list.
		select(form, R.id.paCurrency, ((Airdata) form.getApplication()).getCurrencyCodesList().indexOf("SGD"));
		fill(form, 2, "100", "180");
		assertTrue(save(form));
		result(list, form);
		waitFor(() -> rows(list).size() == 2);
		// No dates were picked, so the alert keeps the default window, shown here joined by " - ".
		assertEquals("SIN|Singapore|DPS|Bali Denpasar|" + defaultDates(" - ") + "|Between S$ 100 - 180|", rows(list).get(1));

		// Context item 0 opens the edit form, filled from the alert.
		contextItem(row(list, 0), 0, false);
		NewPriceAlertActivity edit = follow(list);
		String shown = texts(edit.findViewById(android.R.id.content));
		// The stored start price comes back into the field as a decimal number.
		assertTrue(shown, shown.startsWith("From|CGK|Jakarta|To|DPS|Bali Denpasar|Start date|01 Jan 2016|End date|31 Dec 2016|Currency|IDR|Price|Less than|600000.0|-|"));
		fill(edit, 1, "650000", null);
		pickDate(edit, R.id.paStartDate, 2027, 2, 1);
		pickDate(edit, R.id.paEndDate, 2027, 2, 31);
		assertTrue(save(edit));
		assertEquals("Price alert updated", ShadowToast.getTextOfLatestToast());
		result(list, edit);
		waitFor(() -> rows(list).size() == 2 && rows(list).get(0).contains("2027"));
		assertEquals("CGK|Jakarta|DPS|Bali Denpasar|01 Mar 2027 - 31 Mar 2027|More than Rp 650.000|", rows(list).get(0));
	}

	@Test
	public void alertFormChecksPricesDatesAndCities() {
		PriceAlertActivity list = alertList(login());
		shadowOf(list).clickMenuItem(R.id.newAlertBtn);
		NewPriceAlertActivity form = follow(list);
		fill(form, 2, "900000", "500000");
		// An end price below the start price is refused by toast.
		assertFalse(save(form));
		assertEquals("The end price must not be lower than the start price", ShadowToast.getTextOfLatestToast());
		fill(form, 2, "100", "30000000");
		assertFalse(save(form));
		// A price above the cap is refused, even though the start price is valid.
		assertEquals("The price is too high (at most 20,000,000)", ShadowToast.getTextOfLatestToast());
		fill(form, 2, "1.2.3", "200");
		assertFalse(save(form));
		// A value that does not parse as a number gets a field error rather than a toast.
		assertEquals("The amount must be a number", ((EditText) form.findViewById(R.id.paStartPrice)).getError().toString());
		fill(form, 0, "", null);
		// An empty start price is refused, though no message is checked here.
		assertFalse(save(form));
		fill(form, 0, "500000", null);
		pickCity(form, form.findViewById(R.id.paToWrap), "JKTA");
		// The chosen destination is refused as matching the origin.
		assertFalse(save(form));
		assertEquals("Origin and destination must be different", ShadowToast.getTextOfLatestToast());
		// None of the refused saves reached the backend, so the list still holds one row.
		assertEquals(1, rows(list).size());
	}

	@Test
	public void promoScreenListsCityMonthPromosAndOpensSearch() {
		MainActivity main = startApp();
		tab(main, 1);
		// The promo tab works without logging in. Its last row opens the promo screen for a city.
		waitFor(() -> rows(main).size() > 1);
		ListView l = main.findViewById(R.id.mainPromoList);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		PromoActivity promo = follow(main);
		waitFor(() -> promos(promo).size() > 0);
		assertEquals("Bali Denpasar", text(promo, R.id.prCityName));
		// Each promo lists its airports first, so the text begins with the first promo's route.
		assertTrue(texts(promo.findViewById(R.id.prList)).startsWith("Ngurah Rai| - |Soekarno-Hatta|"));

		pickCity(promo, promo.findViewById(R.id.prCityWrap), "CGK");
		waitFor(() -> promos(promo).size() > 0);
		select(promo, R.id.prMonth, 1);
		waitFor(() -> promos(promo).size() > 0);
		select(promo, R.id.prMonth, 5);
		// This month has no promos, so the screen shows the no-data text and no promo views.
		waitFor(() -> text(promo, R.id.prText).equals("No data"));
		assertEquals(0, promos(promo).size());
		select(promo, R.id.prMonth, 2);
		waitFor(() -> promos(promo).size() > 0);
		select(promo, R.id.prMonth, 1);
		waitFor(() -> true);
		String month = (String) ((Spinner) promo.findViewById(R.id.prMonth)).getSelectedItem();
		String shown = texts(promo.findViewById(R.id.prList));
		// The day ranges vary with the calendar, so only the month abbreviation is taken from the
		// spinner's selected text.
		assertTrue(shown, shown.matches("Soekarno-Hatta\\| - \\|Ngurah Rai\\|01 - \\d\\d " + month.substring(0, 3) + "\\|Rp 495.000\\|Soekarno-Hatta\\| - \\|Changi\\|\\d\\d - \\d\\d " + month.substring(0, 3) + "\\|Rp 1.700.000\\|"));

		PromoView first = promos(promo).get(0);
		// Tapping a promo opens a menu of its dates, and item 2 maps to the promo's date at index
		// 2.
		contextItem(first, 2, true);
		Intent search = shadowOf(promo).peekNextStartedActivity();
		// The search intent carries the origin and destination codes as arrays, plus the chosen
		// date and a one-way trip type.
		assertEquals("[CGK] [DPS] " + first.getPromo().getDates().get(2) + " one-way", Arrays.toString(search.getStringArrayExtra("com.alsavo.airpaz.prefix.fromCode")) + " "
				+ Arrays.toString(search.getStringArrayExtra("com.alsavo.airpaz.prefix.toCode")) + " "
				+ search.getStringExtra("com.alsavo.airpaz.prefix.dptdate") + " " + search.getStringExtra("com.alsavo.airpaz.prefix.triptype"));
		ResultActivity result = follow(promo);
		// The started result screen runs the search and lists a matching flight.
		assertTrue(waitFor(() -> texts(result.getWindow().getDecorView()).contains("CGK - DPS|JT34|")));
	}

	@Test
	public void promosTabShowsHomePromosInChosenCurrency() {
		MainActivity main = login();
		tab(main, 1);
		waitFor(() -> rows(main).size() > 1);
		// Home promos are first shown in the app's default currency.
		assertTrue(rows(main).get(0), rows(main).get(0).matches("Jakarta\\| - \\|Bali Denpasar\\|.*\\|Rp 495.000\\|"));
		assertTrue(rows(main).get(3), rows(main).get(3).startsWith("Kuala Lumpur| - |Jakarta|"));
		option(main, 6);
		// Option row 6 opens a currency dialog whose items follow the application's currency code
		// list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(((Airdata) main.getApplication()).getCurrencyCodesList().indexOf("USD"));
		tab(main, 1);
		// After the currency change, the promo tab reloads and shows the same first promo
		// converted to the new currency.
		assertTrue(waitFor(() -> rows(main).size() > 1 && rows(main).get(0).endsWith("|US$ 36.67|")));
		// The last row is a fixed entry, and clicking it starts the promo screen.
		assertEquals("More promos|", rows(main).get(rows(main).size() - 1));
		ListView l = main.findViewById(R.id.mainPromoList);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		assertEquals(PromoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
