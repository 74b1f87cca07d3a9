/*
 * Drives the itinerary screen end to end under Robolectric against an in-process backend whose
 * routes are called as plain handlers. Each test first creates orders with book(), then reaches
 * the screen the way a user would: the settings tab's find-booking dialog, the orders list, or an
 * opened push. It then reads back what is shown through text(), screen() and subtitle(). Helpers
 * that post work to the main looper are followed by idle() or a wait, because views, dialogs and
 * started intents only appear once queued tasks run. Other test classes reuse GUEST, book, flight,
 * open, page and text as static imports.
 */
package com.alsavo.airpaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.airpaz.common.Itinerary;
import com.alsavo.airpaz.helper.ParseAirpazReceiever;
import com.alsavo.airpaz.loader.ItineraryLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.BackendOrders;

/** Jobs of the itinerary screen: opening, access, refresh, hold, pay, e-mail and push. */
public class ItineraryJobsTest extends AppTestBase {
	/**
	 * The contact e-mail of most bookings; the guest path only opens a booking when the typed or
	 * pushed e-mail matches it.
	 */
	static final String GUEST = "budi@example.com";

	/**
	 * The current moment shifted by whole days in the default calendar; every booked flight uses
	 * day(5), the price-alert push uses day(7).
	 */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/** An airport slot of an itinerary card five days ahead, as the card shows it. */
	static String stop(String code, String name, String time) {
		// The card shows day, month and year on separate lines, the month upper-cased in English,
		// then the time, so the expected text is built the same way: CGK, its name, then for
		// example "07\nMAR\n2031\n06:00\n".
		return code + "\n" + name + "\n" + new SimpleDateFormat("dd\nMMM\nyyyy\n", java.util.Locale.ENGLISH).format(day(5).getTime()).toUpperCase() + time + "\n";
	}

	/** A flight summary as the booking flow sends it, five days ahead; with via, a transit flight. */
	static String flight(String fn, String from, String to, String via, String dep, String arr) {
		// The airline code is the flight number with its digits removed, so "QZ7510" gives "QZ"; d
		// is ddMMyyyy, the form the pipe-separated summary uses.
		String d = new SimpleDateFormat("ddMMyyyy").format(day(5).getTime()), al = fn.replaceAll("\\d", "");
		// A direct flight pads the second-segment fields with empties; a transit flight repeats
		// the airline and flight number for the second segment, with the fixed times 10:30
		// arriving at the stop and 11:10 leaving it, which refreshShowsTheNewStatus expects on the
		// cards.
		return (via.isEmpty() ? "Direct|" : "Transit|") + from + "|" + to + "|" + via + "|" + al + "|" + fn + "|" + d + "|" + dep + "|" + d + "|"
				+ (via.isEmpty() ? arr + "|||||" : arr + "|" + al + "|" + fn + "|" + d + "|1110|" + d + "|1030");
	}

	/** Books at the stand-in as the booking flow does (member id, or -1 for a guest, more request keys and values); returns the code. */
	static String book(Backend b, int id, String email, String dpt, int adults, int children, String... more) throws Exception {
		Map<String, String> p = new HashMap<>();
		// Fields common to every order; children are sent as a count even when zero, and the fare
		// strings give 500000 plus 50000 tax per adult and 400000 plus 40000 per child, the
		// figures the totals below are built from.
		String[][] v = { { "id", "" + id }, { "curr", "IDR" }, { "adult", "" + adults }, { "child", "" + children }, { "dpt", dpt },
				{ "cntEmail", email }, { "cntTitle", "Mr" }, { "cntFirstname", "Budi" }, { "cntLastname", "Santoso" },
				{ "cntMobilePhone", "+628123" }, { "dptAdultFare", "A|r|IDR|500000#50000#" }, { "dptChildFare", "C|r|IDR|400000#40000#" } };
		for (String[] kv : v)
			p.put(kv[0], kv[1]);
		// Key and value pairs for passenger fields: keys starting with "a" are per adult, the rest
		// per child.
		String[] k = { "aFirstname", "Budi", "aLastname", "Santoso", "aTitle", "Mr", "aNationality", "ID", "aPassportNo", "A1234567",
				"aPassportCountry", "SG", "aPassportExp", "01012030", "cFirstname", "Adi", "cLastname", "Santoso", "cGender", "Male", "cDob", "02052015" };
		for (int i = 0; i < k.length; i += 2)
			p.put(k[i], new org.json.JSONArray(java.util.Collections.nCopies(k[i].startsWith("a") ? adults : children, k[i + 1])).toString());
		// Extra pairs are put last, so a key already set above is replaced; an odd number of
		// extras makes more[i + 1] throw.
		for (int i = 0; i < more.length; i += 2)
			p.put(more[i], more[i + 1]);
		// The route handler is called directly with the map, with no HTTP, and its JSON reply's
		// RcvCode is the booking code the tests look up.
		return new JSONObject(b.routes.get("booking/order").handle(p)).getString("RcvCode");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of a view tree, one a line. */
	static String text(View v) {
		// A hidden view hides its whole subtree, so collapsed sections never reach the expected
		// text.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Empty texts are skipped rather than giving blank lines; children follow in depth-first
		// order, which fixes the line order the assertions rely on.
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String screen(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** The itinerary as the app starts it, run until loaded or closed. */
	static ItineraryActivity open(Intent i) {
		ItineraryActivity a = Robolectric.buildActivity(ItineraryActivity.class, i).setup().get();
		// A rejected booking finishes the activity and a loaded one sets the subtitle, so either
		// outcome ends the wait and callers check which one happened.
		waitFor(() -> a.isFinishing() || a.getActionBar().getSubtitle() != null);
		return a;
	}

	/** The settings tab's find-booking dialog, filled and confirmed; the itinerary it starts, or null while it stays open. */
	static Intent find(MainActivity main, String code, String email) {
		// Page 3 of the main pager is the settings tab, where the find-booking button lives.
		page(main, R.id.mainpager, 3);
		main.findViewById(R.id.findBookingBtn).performClick();
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.cfCode)).setText(code);
		((EditText) d.findViewById(R.id.cfEmail)).setText(email);
		// Confirming validates first; on invalid input the dialog stays open and nothing is
		// started.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// confirm started, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	/** A push with this payload, opened; the screen it starts. */
	static Intent push(Activity from, String payload) {
		// The explicit class sends the broadcast straight to the app's push receiver, with the
		// payload under the key it reads.
		from.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setClass(from, ParseAirpazReceiever.class).putExtra("com.parse.Data", payload));
		idle();
		// The receiver starts its screen from the application context, so the intent is taken from
		// the application's shadow, not the sending activity's.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String itineraryPush(String code, String email) {
		// The itinerary value is itself a JSON string inside the outer JSON, hence the doubled
		// escaping; for code AP12AB34 the inner text is {"airpazcode":"AP12AB34","email":...}.
		return "{\"ntype\":\"itinerary\",\"itinerary\":\"{\\\"airpazcode\\\":\\\"" + code + "\\\",\\\"email\\\":\\\"" + email + "\\\"}\"}";
	}

	static void page(Activity a, int pager, int i) {
		((ViewPager) a.findViewById(pager)).setCurrentItem(i);
		// Running the looper lets the newly selected page attach its fragment before its views are
		// looked up.
		idle();
	}

	/** Logs the seed agent in through the settings tab; the main screen comes back on that tab. */
	static MainActivity login(MainActivity main) {
		page(main, R.id.mainpager, 3);
		((EditText) main.findViewById(R.id.emailLogin)).setText("agent@example.com");
		((EditText) main.findViewById(R.id.passLogin)).setText("secret123");
		// login takes the clicked view; null stands in for a button that is never read here.
		main.login(null);
		// A successful login finishes the main screen and starts it again, so the new instance is
		// picked up with follow().
		waitFor(() -> main.isFinishing());
		return follow(main);
	}

	static AlertDialog dialog() {
		// Idling first lets a dialog shown from a posted task exist before the latest one is
		// taken.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String subtitle(Activity a) {
		// The concatenation turns a missing subtitle into the text "null" instead of throwing.
		return "" + a.getActionBar().getSubtitle();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "hdpi")
	public void findBookingOpensTheGuestsItineraryInThreeTabs() throws Exception {
		// Two adults and a child; the baggage array has one entry per adult, and only the second
		// adult buys 20 kg for 150000.
		String code = book(backend, -1, GUEST, flight("JT34", "CGK", "DPS", "", "0600", "0850"), 2, 1, "aBaggageDpt", "[[],[\"B20#20#150000#IDR#20 kg#\"]]");
		MainActivity main = startApp();
		// A truncated e-mail fails validation, so no itinerary starts and the same dialog still
		// shows the error.
		assertEquals(null, find(main, code, "budi@"));
		assertTrue(dialog().isShowing());
		assertEquals("Email address not valid", ((EditText) dialog().findViewById(R.id.cfEmail)).getError());
		dialog().dismiss();
		// The code is typed in lower case, so the lookup must ignore case.
		ItineraryActivity a = open(find(main, code.toLowerCase(), GUEST));

		assertEquals(code, a.getActionBar().getTitle());
		// Worked total: fares 2 × 500000 + 400000, taxes 2 × 50000 + 40000, convenience 3 × 25000,
		// baggage 150000, giving 1765000.
		assertEquals("Need payment - Rp 1.765.000", subtitle(a));
		String s = screen(a);
		// The booking-code row shows the code without its first two characters, followed by a 0.
		assertTrue(s, s.contains("Flight\nPassengers\nPrice\nBooking code\n" + code.substring(2) + "0\nJT34\n" + stop("CGK", "Soekarno-Hatta", "06:00")
				+ stop("DPS", "Ngurah Rai", "08:50") + "Contact"));
		assertTrue(s, s.contains("Contact\nMr. Santoso, Budi\n" + GUEST + "\n+628123\nMr. Budi Santoso\n"));
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.iPassengerList)).getChildCount());
		s = text(a.findViewById(R.id.iPassengerList));
		assertTrue(s, s.startsWith("Mr. Budi Santoso\nNationality\nIndonesia\nPassport number\nA1234567\nSingapore\nExpiry\n01 Jan 2030\n"));
		assertTrue(s, s.endsWith("SDF\nMr. Adi Santoso\nChild\n02 May 2015\nSDF\n"));
		// The baggage line, found by its text, uses the dedicated baggage font size rather than
		// the default.
		assertEquals(a.getResources().getDimension(R.dimen.iti_baggage_font), ((TextView) BookingJobsTest.find(a.findViewById(R.id.iPassengerList), "SDF")).getTextSize(), 0);
		page(a, R.id.itinerarypager, 2);
		s = text(a.findViewById(R.id.ipList));
		assertTrue(s, s.startsWith("JT34\nFare (Adult)\n500.000 x 2\n1.000.000\nTax (Adult)\n50.000 x 2\n100.000\nFare (Child)\n400.000 x 1\n"));
		assertTrue(s, s.endsWith("Convenience fee\n25.000 x 3\n75.000\nBaggage\nBudi Santoso\n20kg\n150.000\n"));
		assertEquals("Rp 1.765.000", ((TextView) a.findViewById(R.id.ipTotal)).getText());
		// No hold button for this guest booking; aMemberHoldsTheBooking shows it for a member's
		// order.
		assertEquals(View.GONE, a.findViewById(R.id.holdBtn).getVisibility());
		assertEquals("Pay", ((TextView) a.findViewById(R.id.payBtn)).getText());
	}

	@Test
	public void onlyTheOwnerOrTheGuestsEmailMaySeeABooking() throws Exception {
		String dpt = flight("GA402", "CGK", "DPS", "", "0745", "1040");
		// guests is a guest order under the agent's e-mail, members is member 42's order under
		// GUEST; each case pairs a code and e-mail with the toast expected when the screen refuses
		// it.
		String guests = book(backend, -1, "agent@example.com", dpt, 1, 0), members = book(backend, 42, GUEST, dpt, 1, 0);
		MainActivity main = startApp();
		String[][] cases = { { "APNOPE99", GUEST, "Booking not found" }, { guests, GUEST, "Booking not found" },
				{ members, GUEST, "Please log in to see this booking" } };
		for (String[] c : cases) {
			ItineraryActivity a = open(find(main, c[0], c[1]));
			assertTrue(a.isFinishing());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The guest order opens once the e-mail typed matches its contact e-mail.
		assertFalse(open(find(main, guests, "agent@example.com")).isFinishing());
		main = login(main);
		// Once logged in, opening the guest order by push is refused even with the right e-mail,
		// while member 42's order opens, which ties the logged-in agent to member id 42.
		ItineraryActivity a = open(push(main, itineraryPush(guests, "agent@example.com")));
		assertTrue(a.isFinishing());
		assertEquals("This booking is not in your account", ShadowToast.getTextOfLatestToast());
		a = open(push(main, itineraryPush(members, GUEST)));
		assertFalse(a.isFinishing());
		// One adult, no convenience fee for this flight: 500000 + 50000.
		assertEquals("Need payment - Rp 550.000", subtitle(a));
	}

	@Test
	public void refreshShowsTheNewStatus() throws Exception {
		String code = book(backend, -1, GUEST, flight("GA404", "CGK", "DPS", "SUB", "0900", "1330"), 1, 0);
		ItineraryActivity a = open(find(startApp(), code, GUEST));
		assertTrue(screen(a).contains("GA404\n" + stop("CGK", "Soekarno-Hatta", "09:00") + stop("SUB", "Juanda", "10:30") + "GA404\n"
				+ stop("SUB", "Juanda", "11:10") + stop("DPS", "Ngurah Rai", "13:30") + "Contact"));
		assertFalse(screen(a).contains("Send e-mail"));
		// The order's status is changed straight in the backend's store, so only the manual
		// refresh can bring it to the screen.
		BackendOrders.of(backend, code).getJSONObject("status").put("bookstatus", "confirm");
		shadowOf(a).clickMenuItem(R.id.manual_refresh);
		waitFor(() -> subtitle(a).startsWith("Confirmed"));
		assertEquals("Confirmed - Rp 550.000", subtitle(a));
		// The options menu is rebuilt on a posted task, so the looper runs before the new "Send
		// e-mail" item is looked for.
		idle();
		assertTrue(screen(a).contains("Send e-mail"));
	}

	@Test
	public void aMemberHoldsTheBooking() throws Exception {
		String code = book(backend, 42, GUEST, flight("QZ7510", "CGK", "DPS", "", "1700", "1950"), 1, 0);
		MainActivity main = login(startApp());
		page(main, R.id.mainpager, 2);
		ViewGroup list = main.findViewById(R.id.ordersList);
		// The orders list fills asynchronously once the tab is shown.
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		ItineraryActivity a = open(shadowOf(main).getNextStartedActivity());
		assertEquals(code, a.getActionBar().getTitle());
		page(a, R.id.itinerarypager, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.holdBtn).getVisibility());
		a.findViewById(R.id.holdBtn).performClick();
		// A successful hold turns the pay button into a "Detail" button, which is the signal that
		// the reply arrived.
		waitFor(() -> "Detail".equals("" + ((TextView) a.findViewById(R.id.payBtn)).getText()));
		assertEquals("Your booking is held.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.holdBtn).getVisibility());
		// The backend's own record must show the hold, not only the screen.
		assertEquals("hold", BackendOrders.of(backend, code).getJSONObject("status").getString("RcvStatus"));
	}

	@Test
	public void payShowsTheUnpaidPayPageAndLeavingReturns() throws Exception {
		String code = book(backend, -1, GUEST, flight("JT34", "CGK", "DPS", "", "0600", "0850"), 1, 1);
		ItineraryActivity a = open(find(startApp(), code, GUEST));
		page(a, R.id.itinerarypager, 2);
		a.findViewById(R.id.payBtn).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		ActivityController<WebPaymentActivity> web = Robolectric.buildActivity(WebPaymentActivity.class, pay).setup();
		// The payment screen's URL is read from its WebView's shadow, which records the last URL
		// loaded.
		String url = shadowOf((android.webkit.WebView) web.get().findViewById(R.id.paymentWebView)).getLastLoadedUrl();
		assertEquals(backend.baseUrl() + "payment/page?code=" + code, url);
		// The page is fetched over a real connection to the backend; the "\A" delimiter makes
		// Scanner return the whole body at once.
		String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The amount due is 1040000: 550000 for the adult, 440000 for the child and 2 × 25000
		// convenience.
		assertTrue(page, page.contains("Payment " + code) && page.contains("Amount due: IDR 1040000") && page.contains("unpaid"));
		shadowOf(web.get()).clickMenuItem(android.R.id.home);
		assertTrue(web.get().isFinishing());
		// Robolectric does not hand results back between activities, so the payment screen's
		// result code is delivered by hand.
		shadowOf(a).receiveResult(pay, shadowOf(web.get()).getResultCode(), null);
		// Returning from payment reloads the booking, and the progress dialog shows until that
		// load ends.
		assertTrue(a.progressDialog.isShowing());
		waitFor(() -> !a.progressDialog.isShowing());
		assertEquals("Need payment - Rp 1.040.000", subtitle(a));
	}

	@Test
	public void theItineraryIsSentByEmailWhenLoadedBeforeTheMenuAndAfterRecreation() throws Exception {
		String code = book(backend, -1, GUEST, flight("JT34", "CGK", "DPS", "", "0600", "0850"), 1, 0);
		BackendOrders.of(backend, code).getJSONObject("status").put("bookstatus", "issued");
		// Only create and start run, so the booking loads before postCreate and resume have built
		// the options menu.
		ActivityController<ItineraryActivity> c = Robolectric.buildActivity(ItineraryActivity.class, find(startApp(), code, GUEST)).create().start();
		waitFor(() -> c.get().getActionBar().getSubtitle() != null);
		// The rest of the lifecycle runs after loading; the menu must still offer e-mail although
		// the data came first.
		ItineraryActivity a = c.postCreate(null).resume().visible().get();
		idle();
		assertTrue(screen(a).contains("Send e-mail"));
		assertTrue(screen(a).contains("Booking code\n" + code.substring(2) + "0\nJT34\n"));
		// Recreating the activity must bring back both the booking and the e-mail item without
		// another failure.
		a = c.recreate().get();
		idle();
		assertTrue(screen(a).contains("Booking code\n" + code.substring(2) + "0\nJT34\n"));
		assertTrue(screen(a).contains("Send e-mail"));
		shadowOf(a).clickMenuItem(R.id.send_email);
		AlertDialog d = dialog();
		EditText to = d.findViewById(R.id.seEmail);
		assertEquals(GUEST, to.getText().toString());
		to.setText("friend@example");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An address with no dot in its domain is refused and the dialog stays open.
		assertEquals("Email address not valid", to.getError());
		to.setText("friend@example.com");
		// the typed address outlives a trip to the background
		c.pause().stop().restart().resume();
		// This choice sets the e-mail action to check-in, as recorded in the backend's emails
		// list.
		d.findViewById(R.id.seCheckin).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast is awaited because sending goes through the backend off the main thread.
		waitFor(() -> "E-mail sent".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isShowing());
		// Exactly one e-mail reached the backend, with the address typed before the trip to the
		// background.
		assertEquals("[{\"to\":\"friend@example.com\",\"action\":\"checkin\"}]", BackendOrders.of(backend, code).getJSONArray("emails").toString());
	}

	@Test
	public void anOpenedPushStartsTheScreenOfItsPayload() throws Exception {
		String code = book(backend, -1, GUEST, flight("JT34", "CGK", "DPS", "", "0600", "0850"), 1, 0);
		MainActivity main = startApp();
		// The price-alert date is seven days ahead in dd-MM-yyyy, the format the result screen's
		// dptdate extra uses.
		String date = new SimpleDateFormat("dd-MM-yyyy").format(day(7).getTime());
		String[] payloads = { "{\"ntype\":\"pricealert\",\"price\":{\"fromcode\":\"CGK\",\"tocode\":\"DPS\",\"fromname\":\"Jakarta\",\"toname\":\"Bali\",\"date\":\"" + date + "\"}}",
				itineraryPush(code, GUEST),
				"{\"ntype\":\"promo\"}", "not json" };
		Intent[] started = new Intent[payloads.length];
		// Every push runs before any assertion; push() takes each started intent as it goes, so
		// entry i belongs to payload i.
		for (int i = 0; i < payloads.length; i++)
			started[i] = push(main, payloads[i]);
		assertEquals(ResultActivity.class.getName(), started[0].getComponent().getClassName());
		// A price alert is searched as a one-way trip from its fromcode.
		assertEquals("one-way", started[0].getStringExtra("com.alsavo.airpaz.prefix.triptype"));
		assertEquals("CGK", started[0].getStringArrayExtra("com.alsavo.airpaz.prefix.fromCode")[0]);
		assertEquals(date, started[0].getStringExtra("com.alsavo.airpaz.prefix.dptdate"));
		ResultActivity r = Robolectric.buildActivity(ResultActivity.class, started[0]).setup().get();
		// QZ7510, flying that day on some weekdays at the same price, may come before JT34
		assertTrue(waitFor(() -> screen(r).contains("One way\n1 Adult\n") && screen(r).contains("Direct\n1h 50m\n06:00\n - \n08:50\nCGK - DPS\nJT34\n")));
		assertTrue(screen(r).contains(new SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(day(7).getTime()) + "\nJakarta - Bali\n"));
		ItineraryActivity a = open(started[1]);
		assertEquals(code, a.getActionBar().getTitle());
		// One adult JT34: 500000 + 50000 + 25000 convenience.
		assertEquals("Need payment - Rp 575.000", subtitle(a));
		assertEquals(SplashActivity.class.getName(), started[2].getComponent().getClassName());
		// An unknown ntype and a payload that is not JSON both fall back to the splash screen.
		assertEquals(SplashActivity.class.getName(), started[3].getComponent().getClassName());
	}

	@Test
	public void parsingABookingReply() throws Exception {
		JSONObject o = new JSONObject("{\"code\":\"AP1A2B3C\",\"status\":{\"RcvStatus\":\"hold\",\"bookstatus\":\"needPayment\"},\"bookhold\":true,"
				+ "\"Failed\":false,\"adult\":1,\"child\":1,\"infant\":0,\"MmID\":42,\"payurl\":\"\",\"payment\":[],"
				+ "\"contact\":{\"title\":\"Mr\",\"firstname\":\"Budi\",\"lastname\":\"Santoso\",\"mobile\":\"+62\",\"email\":\"b@example.com\"},"
				+ "\"passenger\":[{\"type\":\"Adult\",\"firstname\":\"Budi\"},{\"type\":\"Child\",\"firstname\":\"Adi\"}],"
				+ "\"order\":{\"curr\":\"IDR\",\"hastransit\":true,\"promovalue\":10000,\"total\":{\"fare\":900000,\"tax\":90000,\"fuel\":0,"
				+ "\"insurance\":0,\"service\":0,\"other\":0,\"baggage\":50000,\"convenience\":10000},\"flight\":[{\"airline\":\"GA\",\"bookcode\":\"X1\","
				+ "\"status\":\"confirm\",\"flightcode\":\"GA404\",\"departtime\":\"2026-03-10 09:00:00\",\"arrivetime\":\"2026-03-10 10:30:00\","
				+ "\"fromCode\":\"CGK\",\"toCode\":\"DPS\",\"fromName\":\"Soekarno-Hatta\",\"toName\":\"Ngurah Rai\",\"transit\":{\"from\":\"SUB\","
				+ "\"fromName\":\"Juanda\",\"flightcode\":\"GA404\",\"airline\":\"GA\",\"departtime\":\"2026-03-10 11:10:00\",\"arrivetime\":\"2026-03-10 13:30:00\"}}],"
				+ "\"price\":[{\"convenience\":5000,\"adult\":{\"fare\":500000,\"tax\":50000},\"child\":{\"fare\":400000,\"tax\":40000}}],"
				+ "\"baggage\":{\"GA404\":[{\"val\":\"20\",\"price\":50000},{\"val\":\"0\",\"price\":0}]},\"rebate\":{\"GA404\":15000}}}");
		// The reply is parsed straight from its text, without a loader run or network.
		Itinerary i = ItineraryLoader.parseItinerary(o.toString());
		// 1040000 is the sum of the total's parts, 900000 + 90000 + 50000 + 10000 = 1050000, less
		// promovalue 10000; the amount due is a further 15000 lower, the rebate of GA404.
		assertEquals("1040000.0", i.getTotalPrice().toString());
		assertEquals("1025000.0", i.getAmountDue().toString());
		assertTrue(i.isLocked() && i.isIssued() && !i.isClosed());
		assertEquals(42, i.getGuestId());
		// Slot 2 of a flight is the transit stop, taken from the transit object.
		assertEquals("SUB Juanda 2026-03-10 11:10:00", i.getFlights().get(0).getAirportCode(2) + " " + i.getFlights().get(0).getAirportName(2)
				+ " " + i.getFlights().get(0).getDateTime(2));
		assertEquals(2, i.getPrices().get(0).getAdultCount());
		assertEquals(2, i.getBaggageMap().get("GA404").size());
		// With the old-format flag and no transit, the same reply gives a single price entry and
		// an empty transit slot.
		o.getJSONObject("order").put("isoldformat", true).put("hastransit", false);
		i = ItineraryLoader.parseItinerary(o.toString());
		assertEquals(1, i.getPrices().size());
		assertEquals("", i.getFlights().get(0).getAirportCode(2));
		o.remove("status");
		// A reply without a status object is not an itinerary at all: parsing gives null instead
		// of throwing.
		assertEquals(null, ItineraryLoader.parseItinerary(o.toString()));
	}
}
