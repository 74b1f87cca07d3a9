/*
 * Tests the launcher, the four main tabs and the settings tab against an in-process backend whose
 * routes the tests can wrap and call directly. count and splash replace entries in backend.routes
 * with wrappers that delegate to the saved route. count adds to the shared calls map; splash holds
 * the first requests until its status watcher is attached, then restores the routes. tab,
 * loginForm, options and option all reach the settings page through the pager's fragment tags, so
 * they need a set-up MainActivity. Tests that switch BaseApi.baseUrl or system properties set the
 * values the next splash run reads.
 */
package com.alsavo.airpaz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.airpaz.api.BaseApi;
import com.alsavo.airpaz.api.LoginApi;
import com.alsavo.airpaz.api.ProfileApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Passenger;
import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.fragment.CalendarFragment;
import com.alsavo.airpaz.fragment.CurrencyFragment;
import com.alsavo.airpaz.fragment.OrdersFragment;
import com.alsavo.airpaz.fragment.SearchFragment;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.loader.CityListLoader;
import com.alsavo.airpaz.ui.FlightResultCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Jobs of the start, the main screen and the settings tab, against the backend stand-in. */
@Config(qualifiers = "en-rID")
public class StartAndSettingsTest extends AppTestBase {
	/**
	 * OFFLINE points at port 1 on the loopback address, where requests fail to connect; tests swap
	 * it into BaseApi.baseUrl to simulate no backend.
	 */
	static final String EMAIL = "agent@example.com", PASS = "secret123", OFFLINE = "http://127.0.0.1:1/";
	/**
	 * Routes may be handled off the test thread, so counting uses a concurrent map with an atomic
	 * merge.
	 */
	final Map<String, Integer> calls = new ConcurrentHashMap<>();

	/** Counts the requests to these paths of the stand-in from now on. */
	void count(String... paths) {
		for (String p : paths) {
			Backend.Route r = backend.routes.get(p);
			// Each wrapper counts and then delegates to the route saved before it; calling count
			// twice on one path nests two wrappers, so every request is then counted twice.
			backend.routes.put(p, q -> {
				calls.merge(p, 1, Integer::sum);
				return r.handle(q);
			});
		}
	}

	static Airdata app() {
		return (Airdata) RuntimeEnvironment.getApplication();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static String setting(String name) {
		return new SettingTable(app()).getSetting(name);
	}

	/**
	 * The launcher run until it finishes or shows a dialog; texts gets its distinct status texts (the
	 * first requests wait until they are watched).
	 */
	SplashActivity splash(List<String> texts) {
		// The version and balance routes block on this latch until the watcher below is attached,
		// so no early status text can be missed.
		CountDownLatch gate = new CountDownLatch(1);
		Map<String, Backend.Route> held = new HashMap<>();
		for (String p : new String[] { "deposit/balance", "config/version" }) {
			Backend.Route r = backend.routes.get(p);
			held.put(p, r);
			backend.routes.put(p, q -> {
				gate.await();
				return r.handle(q);
			});
		}
		// Kept so that only a dialog newer than this one ends the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Text already set during setup is recorded first, because the watcher sees only later
		// changes.
		if (s.statusText.length() > 0)
			texts.add(s.statusText.getText().toString());
		s.statusText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence c, int a, int b, int d) {
			}

			public void onTextChanged(CharSequence c, int a, int b, int d) {
			}

			public void afterTextChanged(Editable e) {
				// Only distinct texts are recorded, in order of first appearance, so a status that
				// is set repeatedly shows up once.
				if (!texts.contains(e.toString()))
					texts.add(e.toString());
			}
		});
		gate.countDown();
		assertTrue(waitFor(() -> s.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before));
		// The original routes are restored so later requests are neither blocked nor held by this
		// run's wrappers.
		backend.routes.putAll(held);
		return s;
	}

	/** The splash's dialog: its message; nothing was started and OK closes the app. */
	static String dialog(SplashActivity s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog run must neither finish the splash nor start an activity before the user
		// answers; OK then closes the splash.
		assertFalse(s.isFinishing());
		assertNull(shadowOf(s).getNextStartedActivity());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(s::isFinishing));
		return shadowOf(d).getMessage().toString();
	}

	/** Taps tab i of the main screen and returns its page. */
	static Fragment tab(MainActivity main, int i) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingtabs)).getChildAt(0);
		strip.getChildAt(i).performClick();
		// FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position,
		// which is how the page fragment is found.
		String tag = "android:switcher:" + R.id.mainpager + ":" + i;
		assertTrue(waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null));
		return main.getFragmentManager().findFragmentByTag(tag);
	}

	/** Fills the settings tab's login form and presses its button; returns the e-mail field. */
	static EditText loginForm(MainActivity main, String email, String pass) {
		// The settings page is tab 3; the button is the third child of loginLayout.
		View v = tab(main, 3).getView();
		((EditText) v.findViewById(R.id.passLogin)).setText(pass);
		EditText e = (EditText) v.findViewById(R.id.emailLogin);
		e.setText(email);
		((ViewGroup) v.findViewById(R.id.loginLayout)).getChildAt(2).performClick();
		return e;
	}

	static MainActivity login(MainActivity main) {
		loginForm(main, EMAIL, PASS);
		// A successful login finishes this MainActivity, and follow returns the one it started.
		assertTrue(waitFor(main::isFinishing));
		return follow(main);
	}

	/** The settings tab's option rows: title (and description) of each. */
	static List<String> options(MainActivity main) {
		List<String> r = new ArrayList<>();
		ViewGroup list = (ViewGroup) tab(main, 3).getView().findViewById(R.id.optionList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String full = ((TextView) row.findViewById(R.id.menufullText)).getText().toString();
			// A row with a full text shows that alone; otherwise title and description are joined
			// with a space, e.g. the currency title followed by " IDR".
			r.add(full.isEmpty() ? ((TextView) row.findViewById(R.id.menuText)).getText() + " "
					+ ((TextView) row.findViewById(R.id.menudescText)).getText() : full);
		}
		return r;
	}

	/** Taps the settings row whose title starts with title's text. */
	static void option(MainActivity main, int title) {
		List<String> all = options(main);
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).startsWith(main.getString(title))) {
				// The page is looked up again and the row's first child is clicked, at the index
				// the row had in options.
				ViewGroup list = (ViewGroup) tab(main, 3).getView().findViewById(R.id.optionList);
				((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
				return;
			}
		fail("no option " + main.getString(title));
	}

	static <T extends View> void collect(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	/** The prices of the home promo tab (the button row has none), once they show this symbol. */
	static List<String> promoPrices(MainActivity main, String symbol) {
		ListView list = (ListView) tab(main, 1).getView().findViewById(R.id.mainPromoList);
		List<String> r = new ArrayList<>();
		assertTrue(waitFor(() -> {
			r.clear();
			// The last adapter item is the button row and is skipped by stopping at count - 1.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++)
				r.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mainpromoPrice)).getText().toString());
			// Rows are rebuilt on every poll, and the wait ends only when the first price carries
			// the expected symbol, so rows left from an earlier currency are never returned.
			return !r.isEmpty() && r.get(0).startsWith(symbol + " ");
		}));
		return r;
	}

	/** What the stand-in answers for the home promos of ID in curr: the symbol and each total. */
	List<String> promoAnswer(String curr, String symbol) throws Exception {
		List<String> r = new ArrayList<>();
		// fewer than 15 promos of ID: the neighbour country's follow
		for (String country : new String[] { "ID", "MY" }) {
			// The route is called directly, without HTTP, so counted wrappers and a changed
			// baseUrl do not affect these answers.
			JSONArray a = new JSONArray(backend.routes.get("promo/home").handle(Map.of("country", country, "curr", curr)));
			for (int i = 0; i < a.length(); i++)
				r.add(symbol + " " + a.getJSONObject(i).getString("total"));
		}
		return r;
	}

	@Test
	public void firstStartThenSecondStart() throws Exception {
		count("config/version", "airline/info", "config/airline", "city/info", "city/tabs", "currency/rates", "config/deposit");
		List<String> texts = new ArrayList<>();
		SplashActivity s = splash(texts);
		// A first start shows the version check, then the data fetch.
		assertEquals(List.of(str(R.string.checking_version), str(R.string.fetching_data)), texts);
		assertTrue(follow(s) instanceof MainActivity);
		for (String p : calls.keySet())
			assertEquals(p, 1, (int) calls.get(p));
		// Each of the seven counted routes was hit exactly once on the first start.
		assertEquals(7, calls.size());
		assertEquals("1", setting("Initialise"));
		assertEquals("IDR", app().getCurrencyCode());
		assertNotNull(app().getCurrencies().get("USD"));

		texts.clear();
		calls.clear();
		s = splash(texts);
		// On the second start only the version check runs; stored reference data is reused.
		assertEquals(List.of(str(R.string.checking_version)), texts);
		assertEquals(Map.of("config/version", 1), calls);
		assertTrue(follow(s) instanceof MainActivity);

		// unreachable later: the stored data still opens the main screen, popular cities included
		BaseApi.baseUrl = OFFLINE;
		calls.clear();
		assertTrue(follow(splash(texts)) instanceof MainActivity);
		Map cities = new CityListLoader(app(), app().getLanguage2(), app().getCountry().getCode(), false).fetchCities();
		assertTrue(cities.containsKey("Indonesia"));
		// The cities load from stored data with the backend unreachable, and no counted route was
		// called.
		assertTrue(calls.isEmpty());
	}

	@Test
	public void startDialogs() {
		// first start, backend unreachable: no data
		BaseApi.baseUrl = OFFLINE;
		// A first start with no backend has no reference data, which ends in a dialog instead of
		// the main screen.
		assertEquals(str(R.string.er_no_reference_data), dialog(splash(new ArrayList<>())));
		BaseApi.baseUrl = backend.baseUrl();
		assertTrue(follow(splash(new ArrayList<>())) instanceof MainActivity);
		// With this property set, the version check answers with a minimum that leads to the
		// update dialog; finally clears it so later tests get normal answers.
		System.setProperty("backend.androidmin", "20");
		try {
			assertEquals(str(R.string.er_update_needed), dialog(splash(new ArrayList<>())));
		} finally {
			System.clearProperty("backend.androidmin");
		}
		// the minimum version stored by the last check still stops an offline start
		BaseApi.baseUrl = OFFLINE;
		// The minimum stored by the previous check is enforced even when the check itself cannot
		// reach the backend.
		assertEquals(str(R.string.er_update_needed), dialog(splash(new ArrayList<>())));
	}

	@Test
	public void mainScreenTabs() {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainpager);
		assertEquals(4, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingtabs)).getChildAt(0)).getChildCount());
		Class[] pages = { SearchFragment.class, CalendarFragment.class, OrdersFragment.class, CurrencyFragment.class };
		// Tabs are tapped out of order so each tap really moves the pager away from the current
		// page.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			Fragment f = tab(main, i);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(pages[i], f.getClass());
			assertTrue(f.isVisible());
		}
		assertNotNull(tab(main, 0).getView().findViewById(R.id.searchBtn));
		assertNotNull(tab(main, 1).getView().findViewById(R.id.mainPromoList));
	}

	@Test
	public void logIn() throws Exception {
		MainActivity main = startApp();
		count("login/authenticate");
		// An empty field and an address without a domain dot both fail in the form, and the next
		// check shows neither reached the backend.
		assertEquals(str(R.string.fet_error_empty), loginForm(main, "", PASS).getError().toString());
		assertEquals(str(R.string.fet_error_email), loginForm(main, "agent@example", PASS).getError().toString());
		assertTrue(calls.isEmpty());
		loginForm(main, EMAIL, "wrong");
		assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals(str(R.string.er_email_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertFalse(app().isLoggedIn());

		MainActivity again = login(main);
		assertEquals(3, ((ViewPager) again.findViewById(R.id.mainpager)).getCurrentItem());
		assertTrue(app().isLoggedIn());
		assertEquals(42, (int) app().getMemberId());
		assertEquals("42", setting("Mmid"));
		assertEquals(View.GONE, tab(again, 3).getView().findViewById(R.id.loginLayout).getVisibility());
		assertEquals(List.of(str(R.string.profile) + " " + EMAIL, str(R.string.contacts), str(R.string.passengers),
				str(R.string.price_alert), str(R.string.deposit) + " Rp 2.500.000", str(R.string.notifications), str(R.string.currency) + " IDR"),
				options(again));
		// Two requests: the wrong password and the correct one.
		assertEquals(2, (int) calls.get("login/authenticate"));
	}

	@Test
	public void changeCurrency() throws Exception {
		MainActivity main = login(startApp());
		// The Rp prices use "." between thousands, so the dots are removed to compare them with
		// the raw totals, e.g. "Rp 495.000" becomes "Rp 495000".
		assertEquals(promoAnswer("IDR", "Rp"), promoPrices(main, "Rp").stream().map(p -> p.replace(".", "")).toList());
		option(main, R.string.currency);
		// The currency dialog lists codes in the order of getCurrencyCodesList, so USD's index
		// there is its item position.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(app().getCurrencyCodesList().indexOf("USD"));
		waitFor(() -> true);
		assertEquals("USD", setting("Currency"));
		assertEquals("USD", app().getCurrencyCode());
		assertTrue(options(main).contains(str(R.string.currency) + " USD"));
		// the promo tab reloads in the new currency, the backend converting with its rates
		assertEquals(promoAnswer("USD", "US$"), promoPrices(main, "US$"));
		// a main screen built after the change shows the agent's balance in USD, as the backend gives it
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(options(again).contains(str(R.string.deposit) + " US$ " + backend.convert(2500000, "IDR", "USD")));

		// a search: the result card of JT34 (CGK-DPS, 500000 + 50000 IDR) in USD
		tab(main, 0).getView().findViewById(R.id.searchBtn).performClick();
		ResultActivity result = follow(main);
		List<FlightResultCard> cards = new ArrayList<>();
		assertTrue(waitFor(() -> {
			cards.clear();
			collect(result.getWindow().getDecorView(), FlightResultCard.class, cards);
			return cards.stream().anyMatch(c -> ((TextView) c.findViewById(R.id.flightCode1)).getText().toString().equals("JT34"));
		}));
		FlightResultCard jt34 = cards.stream().filter(c -> ((TextView) c.findViewById(R.id.flightCode1)).getText().toString().equals("JT34")).findFirst().get();
		// The card price is the fare plus tax, 500000 + 50000 = 550000 IDR, converted by the
		// backend's rate.
		assertEquals("US$ " + backend.convert(550000, "IDR", "USD"), ((TextView) jt34.findViewById(R.id.price)).getText().toString());
	}

	@Test
	public void notificationSettings() {
		MainActivity main = login(startApp());
		option(main, R.string.notifications);
		NotifActivity n = follow(main);
		ViewGroup list = n.findViewById(R.id.notifList);
		assertEquals(2, list.getChildCount());
		// Row states after each tap: every tap toggles only its own checkbox, e.g. row 0 goes off
		// at the first tap and back on at the third.
		boolean[][] after = { { false, true }, { false, false }, { true, false } };
		int[] taps = { 0, 1, 0 };
		for (int i = 0; i < taps.length; i++) {
			((ViewGroup) list.getChildAt(taps[i])).getChildAt(0).performClick();
			for (int j = 0; j < 2; j++)
				assertEquals(after[i][j], ((CheckBox) list.getChildAt(j).findViewById(R.id.opCheck)).isChecked());
		}
	}

	/** Opens the settings tab's find-booking dialog, fills it and presses OK. */
	static AlertDialog findBooking(MainActivity main, String code, String email) {
		// A dialog still open from a failed attempt is reused rather than opened again.
		if (main.getFragmentManager().findFragmentByTag("confirm_dialog") == null)
			tab(main, 3).getView().findViewById(R.id.findBookingBtn).performClick();
		assertTrue(waitFor(() -> main.getFragmentManager().findFragmentByTag("confirm_dialog") != null));
		AlertDialog d = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("confirm_dialog")).getDialog();
		((EditText) d.findViewById(R.id.cfCode)).setText(code);
		((EditText) d.findViewById(R.id.cfEmail)).setText(email);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return d;
	}

	@Test
	public void findBookingByCode() throws Exception {
		MainActivity main = startApp();
		// The flight date is 864000000 ms (ten days) ahead, formatted ddMMyyyy for the booking
		// fields.
		String day = new SimpleDateFormat("ddMMyyyy").format(new Date(System.currentTimeMillis() + 864000000L));
		Map<String, String> p = new HashMap<>(Map.of("adult", "1", "curr", "IDR", "id", "-1", "cntEmail", "ann@example.com",
				"dpt", "0|CGK|DPS||JT|JT34|" + day + "|0600|" + day + "|0850||||||", "aFirstname", "[\"Ann\"]",
				"aLastname", "[\"Lee\"]", "aTitle", "[\"Mrs\"]", "dptAdultFare", "A|JT|IDR|500000#50000#"));
		// The anonymous BaseApi subclass reaches post so the booking can be created directly and
		// its RcvCode read back.
		String code = new JSONObject(new BaseApi() {
			String order() {
				return post("booking/order", p);
			}
		}.order()).getString("RcvCode");

		AlertDialog d = findBooking(main, "", "ann@example.com");
		assertTrue(d.isShowing());
		assertEquals(str(R.string.fet_error_empty), ((EditText) d.findViewById(R.id.cfCode)).getError().toString());
		// A bad code or e-mail leaves the dialog open with a field error and starts nothing.
		d = findBooking(main, code, "ann@");
		assertTrue(d.isShowing());
		assertNotNull(((EditText) d.findViewById(R.id.cfEmail)).getError());
		assertNull(shadowOf(main).peekNextStartedActivity());

		// another e-mail than the booking's: the itinerary screen says so and closes
		findBooking(main, code, "bob@example.com");
		Activity other = follow(main);
		assertTrue(waitFor(other::isFinishing));
		assertEquals(str(R.string.er_no_itinerary), ShadowToast.getTextOfLatestToast());

		// The code is typed in lower case and still accepted, so the lookup ignores case.
		d = findBooking(main, code.toLowerCase(), "ann@example.com");
		assertFalse(d.isShowing());
		ItineraryActivity it = follow(main);
		assertEquals(code, it.getActionBar().getTitle());
		assertTrue(waitFor(() -> it.getActionBar().getSubtitle() != null));
		assertEquals(str(R.string.need_payment) + " - Rp 575.000", it.getActionBar().getSubtitle());
	}

	@Test
	public void profileRefreshedInBackground() throws Exception {
		// an agent's session kept by an earlier run, with an old name row and without an e-mail row;
		// the name changed at the backend since
		String token = new LoginApi().login(EMAIL, PASS).getString("token");
		// The profile changes at the backend only; the settings rows below keep the older name and
		// have no e-mail.
		new ProfileApi().editProfile("Budi", "O'Connor", "+6281234567890", "ID", "MR", "en", "Jakarta", "ID", "7", "Asia/Jakarta", token, 42);
		SettingTable t = new SettingTable(app());
		t.saveSettingWithFlag("Token", token, false);
		t.saveSettingWithFlag("Fullname", "Budi Santoso", false);
		t.saveSettingWithFlag("Mmid", "42", false);
		t.saveSettingWithFlag("Level", "1", false);
		List<String> texts = new ArrayList<>();
		assertTrue(follow(splash(texts)) instanceof MainActivity);
		// A stored token makes the splash log in first.
		assertEquals(str(R.string.logging_in), texts.get(0));
		assertEquals("2500000.0", setting("Balance"));
		// Mobile and full name are refreshed after the main screen is up, so both are polled.
		assertTrue(waitFor(() -> "+6281234567890".equals(setting("Mobile"))));
		assertTrue(waitFor(() -> "Budi O'Connor".equals(app().getFullName())));
		assertEquals("Budi O'Connor", setting("Fullname"));
		assertEquals(EMAIL, setting("Email"));
		assertEquals(EMAIL, app().getEmail());
	}

	@Test
	public void profileKeptWhenSessionIsStale() throws Exception {
		SettingTable t = new SettingTable(app());
		// An expired token with stored identity: the profile request fails and the stored rows
		// must stay.
		for (String[] kv : new String[][] { { "Token", "expired" }, { "Mmid", "42" }, { "Fullname", "Old Name" }, { "Email", "old@example.com" } })
			t.saveSettingWithFlag(kv[0], kv[1], false);
		count("profile/view");
		startApp();
		// The install log line with the stored member id shows startup used Mmid even though the
		// session is stale.
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("ParseInstallation").stream().anyMatch(l -> l.msg.contains("userId=42"))));
		assertEquals(1, (int) calls.get("profile/view"));
		assertNull(setting("Mobile"));
		assertEquals("Old Name", setting("Fullname"));
		assertEquals("Old Name", app().getFullName());
		assertEquals("old@example.com", app().getEmail());
	}

	@Test
	public void pricesFormattedInTheChosenCurrency() throws Exception {
		// Rates come straight from the backend route, so no splash run is needed.
		app().setRatesJson(backend.routes.get("currency/rates").handle(Map.of()));
		assertEquals("Rp 495.000", FormatUtils.formatPrice(app().getCurrencies().get("IDR"), 495000.0, true));
		assertEquals("US$ 36.67", FormatUtils.formatPrice(app().getCurrencies().get("USD"), 36.67, true));
		assertEquals("RM 1,234.5", FormatUtils.formatPrice(app().getCurrencies().get("MYR"), 1234.5, true));
		assertEquals("S$ 1.11", FormatUtils.formatPrice(app().getCurrencies().get("SGD"), 1.101, true));
		// a currency with "." between thousands and "," before decimals
		assertEquals("€ 1.234,56", FormatUtils.formatPrice(new Passenger("EUR", "€", false, ".", ",", 2, "Euro"), 1234.56, true));
		// compareTo ignores scale, so a rate stored with other trailing zeros still matches, where
		// equals would not.
		assertEquals(0, app().getRate("IDR", "USD").compareTo(new java.math.BigDecimal("0.0000740700")));
		assertEquals(0, app().getRate("USD", "USD").compareTo(java.math.BigDecimal.ONE));
	}
}
