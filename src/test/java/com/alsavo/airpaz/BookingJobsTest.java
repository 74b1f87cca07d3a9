/*
 * Robolectric tests of the booking flow as a user drives it. summary picks a destination and
 * flights on the main and result screens, and proceed continues to PassdataActivity. The page,
 * next, contact and passenger helpers fill and advance its ViewPager of contact, passenger and
 * summary pages until book opens ItineraryActivity. Tests remove a Backend route and put it back
 * to make a request fail and then succeed. Errors and toasts are compared with the app's string
 * resources rather than literal texts. Each helper assumes the screen the previous one left, so
 * calls must go in flow order.
 */
package com.alsavo.airpaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.helper.FormatUtils;

/** The booking jobs: from the result screen's summary through the passenger pages to a created order. */
public class BookingJobsTest extends AppTestBase {

	// ---- helpers: the screens as a user works them

	static void idle() {
		// Advances the main looper's clock by 50 ms and runs what is due, which suits UI-only
		// steps. Results from background threads are awaited with waitFor instead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The first view under v showing text; in the result list, the card holding it. */
	static View find(View v, String text) {
		// Works depth-first, and a text view matches only on equal full text. For a group, the
		// first child subtree holding the text decides. When that group is the result list, its
		// direct child (the card) is returned, so a click lands on the card rather than on the
		// label.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (find(((ViewGroup) v).getChildAt(i), text) != null)
					return v.getId() == R.id.resultContainer ? ((ViewGroup) v).getChildAt(i) : find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static void type(View page, int id, String s) {
		((TextView) page.findViewById(id)).setText(s);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The login form is on tab 3 of the main pager. The click starts a new MainActivity, which
	 * replaces main for the caller, and its pager is set back to tab 0, where the search form is.
	 */
	static MainActivity login(MainActivity main) {
		((ViewPager) main.findViewById(R.id.mainpager)).setCurrentItem(3);
		idle();
		type(main.getWindow().getDecorView(), R.id.emailLogin, "agent@example.com");
		type(main.getWindow().getDecorView(), R.id.passLogin, "secret123");
		find(main.getWindow().getDecorView(), main.getString(R.string.login)).performClick();
		// peek, rather than get, leaves the started intent in place for follow to take.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		MainActivity next = follow(main);
		((ViewPager) next.findViewById(R.id.mainpager)).setCurrentItem(0);
		idle();
		return next;
	}

	/** Search from Jakarta to the city of code and choose the flights by code, up to the summary. */
	static ResultActivity summary(MainActivity main, String city, int adults, int children, int infants, String... codes) {
		View root = main.getWindow().getDecorView();
		// The destination is changed only when the form does not already show city. Otherwise
		// CityActivity is built from the intent main started and the matching row is clicked. Its
		// result is then handed to main by hand with receiveResult, since the two activities are
		// built separately.
		if (!text(root, R.id.searchToCode).equals(city)) {
			root.findViewById(R.id.searchToWrap).performClick();
			Intent req = shadowOf(main).getNextStartedActivity();
			CityActivity ca = Robolectric.buildActivity(CityActivity.class, req).setup().get();
			waitFor(() -> find(ca.getWindow().getDecorView(), city) != null);
			View item = find(ca.getWindow().getDecorView(), city);
			// find returns the text view itself here, so the walk climbs parents up to the
			// CityItemView, the view that takes the click.
			while (!(item instanceof com.alsavo.airpaz.ui.CityItemView))
				item = (View) item.getParent();
			item.performClick();
			shadowOf(main).receiveResult(req, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
		}
		// A single code switches to one way, while two codes are the outbound and return flights.
		// The adult spinner's position is the count minus one (position 0 is one adult); child and
		// infant positions equal their counts.
		if (codes.length == 1)
			root.findViewById(R.id.setOneWayBtn).performClick();
		((Spinner) root.findViewById(R.id.adultBox)).setSelection(adults - 1);
		((Spinner) root.findViewById(R.id.childBox)).setSelection(children);
		((Spinner) root.findViewById(R.id.infantBox)).setSelection(infants);
		root.findViewById(R.id.searchBtn).performClick();
		ResultActivity res = follow(main);
		View list = res.findViewById(R.id.resultContainer);
		for (String code : codes) {
			// The result list fills from background requests. Each code must appear before waitFor
			// times out, or the test fails with the code as its message.
			assertTrue(code, waitFor(() -> find(list, code) != null));
			find(list, code).performClick();
		}
		// The null check allows for Continue not being in the layout until the flights are chosen.
		assertTrue(waitFor(() -> res.findViewById(R.id.continueBtn) != null && res.findViewById(R.id.continueBtn).isShown()));
		return res;
	}

	/** Continue on the summary: the booking options are fetched and PassdataActivity opens. */
	static PassdataActivity proceed(ResultActivity res) {
		res.findViewById(R.id.continueBtn).performClick();
		// Continue starts PassdataActivity only after the booking/prepare request, so the wait is
		// for a started intent.
		assertTrue(waitFor(() -> shadowOf(res).peekNextStartedActivity() != null));
		return follow(res);
	}

	static ViewPager pager(PassdataActivity pd) {
		return pd.findViewById(R.id.passdatapager);
	}

	/** The view of page pos, shown first as the user does by tapping its tab. */
	static View page(PassdataActivity pd, int pos) {
		if (pager(pd).getCurrentItem() != pos) {
			pager(pd).setCurrentItem(pos);
			idle();
		}
		// The tag follows the naming FragmentPagerAdapter uses for its pages. The fragment exists
		// only once the adapter has created that page, which switching to it first ensures.
		Fragment f = pd.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.passdatapager + ":" + pos);
		return f.getView();
	}

	/** Next on page pos; returns the page shown afterwards. */
	static int next(PassdataActivity pd, int pos) {
		// Callers compare the returned position with pos: staying on the same page means
		// validation failed.
		find(page(pd, pos), pd.getString(R.string.next)).performClick();
		idle();
		return pager(pd).getCurrentItem();
	}

	/** Picks a date in the dialog the date field opens, years/days back from today. */
	static void pickDate(View page, int id, int years, int days) {
		page.findViewById(id).performClick();
		idle();
		// Calendar.add with negative amounts moves back in time. Negative arguments therefore move
		// forward: years -5 gives a date five years ahead, and days -1 gives tomorrow.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.DATE, -days);
		// The date field opens a DatePickerDialog. It is taken as the latest dialog shown and
		// confirmed with its positive button.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void contact(View c, String first, String last, String mobile) {
		type(c, R.id.firstnameText, first);
		type(c, R.id.lastnameText, last);
		// The email is built from the first name, lower-cased and with spaces turned into dots,
		// before a fixed domain.
		type(c, R.id.emailText, first.toLowerCase().replace(" ", ".") + "@example.com");
		type(c, R.id.mobileText, mobile);
		((android.widget.CheckBox) c.findViewById(R.id.agreeBox)).setChecked(true);
	}

	/** Fills the shown fields of a passenger page: names, birth date years back, documents. */
	static void passenger(View p, String first, String last, int age) {
		type(p, R.id.firstnameText, first);
		type(p, R.id.lastnameText, last);
		pickDate(p, R.id.birthDateText, age, 0);
		// The ID card and passport fields are filled only when the page shows them, which depends
		// on the flight chosen. The passport expiry is set five years ahead.
		if (p.findViewById(R.id.idcardText).isShown())
			type(p, R.id.idcardText, "3171000000000001");
		if (p.findViewById(R.id.passportText).isShown()) {
			type(p, R.id.passportText, "A1234567");
			pickDate(p, R.id.passportExpiryText, -5, 0);
		}
	}

	// ---- the jobs

	/** J1: Continue fetches the booking options and opens the pages; a failed fetch shows er_failed_book and can be retried. */
	@Test
	public void continueOpensPassengerPages() {
		// Two adults, one child and one infant to DPS on GA404 give the six pages asserted below.
		ResultActivity res = summary(startApp(), "DPS", 2, 1, 1, "GA404");
		// Removing the route makes booking/prepare fail. The route object is kept and put back, so
		// the retry on the same screen can succeed.
		Backend.Route prepare = backend.routes.remove("booking/prepare");
		res.findViewById(R.id.continueBtn).performClick();
		assertTrue(waitFor(() -> res.getString(R.string.er_failed_book).equals(toast())));
		assertNull(shadowOf(res).peekNextStartedActivity());
		backend.routes.put("booking/prepare", prepare);
		PassdataActivity pd = proceed(res);
		// Opening the passenger pages finishes the result screen.
		assertTrue(res.isFinishing());

		String titles = "";
		for (int i = 0; i < pager(pd).getAdapter().getCount(); i++)
			titles += pager(pd).getAdapter().getPageTitle(i) + ",";
		// Pages come in order: contact, each adult, each child, each infant, then the
		// selected-flight summary, with numbering per passenger type.
		assertEquals("Contact,Adult 1,Adult 2,Child 1,Infant 1,Selected flight,", titles);
		View contact = page(pd, 0), adult = page(pd, 1), child = page(pd, 3), infant = page(pd, 4);
		assertTrue(contact.findViewById(R.id.emailText).isShown() && contact.findViewById(R.id.agreeBox).isShown());
		assertTrue(!contact.findViewById(R.id.passIdWrap).isShown() && !contact.findViewById(R.id.birthDateText).isShown());
		// Garuda, domestic: birth date and ID card, the gender for children and infants, baggage (here free) but for infants.
		assertTrue(adult.findViewById(R.id.birthDateText).isShown() && adult.findViewById(R.id.idcardText).isShown());
		assertTrue(!adult.findViewById(R.id.passportText).isShown() && !adult.findViewById(R.id.emailText).isShown());
		assertNotNull(find(adult, "Free 20kg"));
		assertEquals(pd.getString(R.string.gender), text(child, R.id.titleGenderDesc));
		assertTrue(find(infant, "GA404") == null && infant.findViewById(R.id.birthDateText).isShown());
		View sum = page(pd, 5);
		assertTrue(sum.findViewById(R.id.bookNowBtn).isShown());
		assertTrue(!sum.findViewById(R.id.continueBtn).isShown() && !sum.findViewById(R.id.departCancel).isShown());
		// From the flight code, the summary's root view is searched for the first departure fare
		// row, whose description shows the adult count.
		assertEquals("2 Adult", ((TextView) find(sum, "GA404").getRootView().findViewById(R.id.selDptNominalWrap1).findViewById(R.id.nominalDesc)).getText().toString());
	}

	/** J2: Next checks each page and shows the error on its field or as a message; Book now checks names per type. */
	@Test
	public void nextValidatesEachPage() {
		// KUL round trip on OD351 and OD352, so positions 0 to 5 are contact, two adults, child,
		// infant and summary.
		PassdataActivity pd = proceed(summary(startApp(), "KUL", 2, 1, 1, "OD351", "OD352"));
		View c = page(pd, 0);
		// An empty form stays on page 0 and puts an error on the first name field; no toast has
		// been shown yet.
		assertEquals(0, next(pd, 0));
		assertNotNull(((TextView) c.findViewById(R.id.firstnameText)).getError());
		assertNull(toast());
		// Each bad first name (a digit, three words, one letter) is paired with the resource name
		// of its expected error, looked up by name with getIdentifier.
		String[][] names = { { "Ann1", "er_name_characters" }, { "Ann Marie Jo", "er_name_contacts" }, { "A", "er_name_length" } };
		for (String[] n : names) {
			type(c, R.id.firstnameText, n[0]);
			assertEquals(0, next(pd, 0));
			int id = pd.getResources().getIdentifier(n[1], "string", pd.getPackageName());
			assertEquals(pd.getString(id), ((TextView) c.findViewById(R.id.firstnameText)).getError().toString());
		}
		contact(c, "Ann Marie", "Lee", "+628123456789");
		assertEquals(0, next(pd, 0));
		assertEquals(pd.getString(R.string.er_format_mobile), toast());
		// The country chosen sets the dial code the number must start with.
		Spinner country = c.findViewById(R.id.countryText);
		// The mobile number starts with another prefix, so the assert shows that choosing
		// Indonesia replaces it with +62.
		type(c, R.id.mobileText, "+1");
		for (int i = 0; i < country.getCount(); i++)
			if (country.getItemAtPosition(i).equals("Indonesia"))
				country.setSelection(i);
		idle();
		assertEquals("+62", text(c, R.id.mobileText));
		type(c, R.id.mobileText, "+628123456789");
		((android.widget.CheckBox) c.findViewById(R.id.agreeBox)).setChecked(false);
		assertEquals(0, next(pd, 0));
		assertEquals(pd.getString(R.string.er_must_agree), toast());
		((android.widget.CheckBox) c.findViewById(R.id.agreeBox)).setChecked(true);
		assertEquals(1, next(pd, 0));

		// Malindo Air, international: passport with its expiry too.
		View a = page(pd, 1);
		assertTrue(a.findViewById(R.id.passportExpiryText).isShown() && a.findViewById(R.id.nationalityText).isShown());
		// Two words in the first name and an age of 10 give two errors at once: one on the field
		// and a toast about the adult's birth date.
		passenger(a, "Budi Dua", "Santoso", 10);
		assertEquals(1, next(pd, 1));
		assertEquals(pd.getString(R.string.er_name_space), ((TextView) a.findViewById(R.id.firstnameText)).getError().toString());
		assertEquals(pd.getString(R.string.er_format_dob_adult), toast());
		passenger(a, "Budi", "Santoso", 30);
		// days -1 puts the expiry one day ahead, which the page still rejects as expired; five
		// years ahead then passes.
		pickDate(a, R.id.passportExpiryText, 0, -1);
		assertEquals(1, next(pd, 1));
		assertEquals(pd.getString(R.string.er_passport_expired), toast());
		pickDate(a, R.id.passportExpiryText, -5, 0);
		assertEquals(2, next(pd, 1));
		passenger(page(pd, 2), "Budi", "Santoso", 40);
		assertEquals(3, next(pd, 2));
		View ch = page(pd, 3);
		// A child aged 13 is rejected and one aged 5 accepted. For the infant below, ages 0 and 5
		// stay on the page and age 1 passes, with the last name left empty.
		passenger(ch, "Sari", "Santoso", 13);
		assertEquals(3, next(pd, 3));
		assertEquals(pd.getString(R.string.er_format_dob_child), toast());
		passenger(ch, "Sari", "Santoso", 5);
		assertEquals(4, next(pd, 3));
		View in = page(pd, 4);
		passenger(in, "Dewi", "", 0);
		assertEquals(4, next(pd, 4));
		assertEquals(pd.getString(R.string.er_format_dob_infant), toast());
		passenger(in, "Dewi", "", 5);
		assertEquals(4, next(pd, 4));
		passenger(in, "Dewi", "", 1);
		assertEquals(5, next(pd, 4));
		// Both adults are Budi Santoso, so Book now shows er_duplicate_name, moves back to page 2
		// (the second adult) and starts nothing.
		page(pd, 5).findViewById(R.id.bookNowBtn).performClick();
		idle();
		assertEquals(pd.getString(R.string.er_duplicate_name), toast());
		assertEquals(2, pager(pd).getCurrentItem());
		assertNull(shadowOf(pd).peekNextStartedActivity());
	}

	/** Picks entry text of the saved list of a page. */
	static void pick(View page, String text) {
		// Selecting an entry of passIdList is what fills the page; idle lets the spinner deliver
		// the selection.
		Spinner list = page.findViewById(R.id.passIdList);
		assertTrue(list.isShown());
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(text))
				list.setSelection(i);
		idle();
	}

	/** J3 (and J5 as a member, round trip): saved contact and passengers fill the pages; the order is the member's. */
	@Test
	public void memberPicksSavedContactAndPassengers() {
		// Logging in first makes this a member booking: the contact page offers saved entries and
		// hides the register box.
		PassdataActivity pd = proceed(summary(login(startApp()), "DPS", 1, 1, 0, "JT34", "JT35"));
		View c = page(pd, 0);
		assertTrue(!c.findViewById(R.id.registerBox).isShown());
		pick(c, "Ann Lee");
		assertEquals("Ann|Lee|ann@example.com|+6281299990000|Mrs|Indonesia", text(c, R.id.firstnameText) + "|" + text(c, R.id.lastnameText) + "|"
				+ text(c, R.id.emailText) + "|" + text(c, R.id.mobileText) + "|" + ((Spinner) c.findViewById(R.id.titleGenderText)).getSelectedItem()
				+ "|" + ((Spinner) c.findViewById(R.id.countryText)).getSelectedItem());
		((android.widget.CheckBox) c.findViewById(R.id.agreeBox)).setChecked(true);
		assertEquals(1, next(pd, 0));
		View a = page(pd, 1);
		pick(a, "Mr. Budi Santoso");
		assertEquals("Budi|Santoso|17 May 1980|3171000000000001", text(a, R.id.firstnameText) + "|" + text(a, R.id.lastnameText) + "|"
				+ text(a, R.id.birthDateText) + "|" + text(a, R.id.idcardText));
		assertEquals(2, next(pd, 1));
		// The saved child was born in 2012: now too old to fly as a child.
		View ch = page(pd, 2);
		// Even after the saved entry fills the page, Next fails on its birth date. It passes only
		// once a date eight years back and an ID card number are entered.
		pick(ch, "Sari Santoso");
		assertEquals("Sari|Female|01 Aug 2012", text(ch, R.id.firstnameText) + "|" + ((Spinner) ch.findViewById(R.id.titleGenderText)).getSelectedItem()
				+ "|" + text(ch, R.id.birthDateText));
		assertEquals(2, next(pd, 2));
		assertEquals(pd.getString(R.string.er_format_dob_child), toast());
		pickDate(ch, R.id.birthDateText, 8, 0);
		type(ch, R.id.idcardText, "3171000000000002");
		assertEquals(3, next(pd, 2));
		page(pd, 3).findViewById(R.id.bookNowBtn).performClick();
		assertTrue(waitFor(() -> shadowOf(pd).peekNextStartedActivity() != null));
		Intent it = shadowOf(pd).peekNextStartedActivity();
		// The member's order opens ItineraryActivity without an email extra, unlike the guest
		// order in bookNowCreatesOrder.
		assertTrue(pd.isFinishing() && !it.hasExtra("com.alsavo.airpaz.prefix.email"));
		ItineraryActivity itin = follow(pd);
		String code = it.getStringExtra("com.alsavo.airpaz.prefix.airpazcode");
		assertTrue(waitFor(() -> find(itin.getWindow().getDecorView(), "Mrs. Lee, Ann") != null));
		// The order code is AP followed by six capital letters or digits.
		assertTrue(!itin.isFinishing() && code.matches("AP[A-Z0-9]{6}"));
	}

	/** True when a text view under v shows part. */
	static boolean shows(View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part))
			return true;
		// Unlike find, this matches a substring and only reports whether one was found. The loop
		// condition also skips views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), part))
				return true;
		return false;
	}

	/** Book now on the summary page; the ItineraryActivity it opens, once it shows the total. */
	static ItineraryActivity book(PassdataActivity pd, int summaryPage) {
		// The total is read before booking and must later appear in the itinerary, which ties the
		// summary's total to the created order.
		View sum = page(pd, summaryPage);
		String total = text(sum, R.id.total);
		sum.findViewById(R.id.bookNowBtn).performClick();
		assertTrue(waitFor(() -> shadowOf(pd).peekNextStartedActivity() != null));
		ItineraryActivity itin = follow(pd);
		assertTrue(total, waitFor(() -> shows(itin.getWindow().getDecorView(), total)));
		return itin;
	}

	/** J4: baggage chosen per passenger and segment shows on the summary, in its total and in the order, after paging back and forth. */
	@Test
	public void baggageFollowsIntoTotal() {
		PassdataActivity pd = proceed(summary(startApp(), "DPS", 1, 1, 0, "JT34"));
		contact(page(pd, 0), "Ann", "Lee", "+15551234567");
		assertEquals(1, next(pd, 0));
		// Contact, adult and child put the summary at page 3. This total is read before any
		// baggage is chosen.
		String before = text(page(pd, 3), R.id.total);
		assertEquals("Rp 1.040.000", before);
		View a = page(pd, 1);
		passenger(a, "Budi", "Santoso", 30);
		Spinner bag = a.findViewById(R.id.baggageSel1);
		assertEquals("[No baggage, 15kg - Rp 100.000, 20kg - Rp 150.000, 30kg - Rp 250.000]", java.util.Arrays.toString(
				java.util.stream.IntStream.range(0, bag.getCount()).mapToObj(bag::getItemAtPosition).toArray()));
		// Position 2 is 20kg at Rp 150.000 for the adult; the child below takes position 1, 15kg
		// at Rp 100.000.
		bag.setSelection(2);
		idle();
		assertEquals(2, next(pd, 1));
		View ch = page(pd, 2);
		passenger(ch, "Sari", "Santoso", 5);
		((Spinner) ch.findViewById(R.id.baggageSel1)).setSelection(1);
		idle();
		assertEquals(3, next(pd, 2));
		// swiped back to the first passenger page and on to the summary, both rebuilt: the choices stay
		pager(pd).setCurrentItem(1, false);
		idle();
		pager(pd).setCurrentItem(3, false);
		View sum = page(pd, 3);
		assertEquals("250.000", text(sum, R.id.selDptBaggageValue1));
		assertEquals("Rp 1.290.000", text(sum, R.id.total));
		book(pd, 3);
	}

	/** J5 as a guest, round trip: every page is read and the order created; a failed order shows er_failed_order and can be sent again. */
	@Test
	public void bookNowCreatesOrder() {
		// One adult round trip gives contact, adult and summary at page 2. Next is never pressed,
		// yet Book now still takes both filled pages.
		PassdataActivity pd = proceed(summary(startApp(), "DPS", 1, 0, 0, "JT34", "JT35"));
		contact(page(pd, 0), "Ann", "Lee", "+15551234567");
		passenger(page(pd, 1), "Budi", "", 30);
		// Without the order route the request fails: a toast appears, nothing starts and the
		// activity stays. Putting the route back lets the same Book now succeed.
		Backend.Route order = backend.routes.remove("booking/order");
		page(pd, 2).findViewById(R.id.bookNowBtn).performClick();
		assertTrue(waitFor(() -> pd.getString(R.string.er_failed_order).equals(toast())));
		assertTrue(!pd.isFinishing() && shadowOf(pd).peekNextStartedActivity() == null);
		backend.routes.put("booking/order", order);
		ItineraryActivity itin = book(pd, 2);
		Intent it = itin.getIntent();
		// A guest order passes the contact's email on to ItineraryActivity.
		assertEquals("ann@example.com", it.getStringExtra("com.alsavo.airpaz.prefix.email"));
		View root = itin.getWindow().getDecorView();
		assertTrue(shows(root, it.getStringExtra("com.alsavo.airpaz.prefix.airpazcode")) && shows(root, "JT35"));
		// An empty last name repeats the first name.
		assertTrue(shows(root, "Mr. Budi Budi") && shows(root, "Mr. Lee, Ann"));
	}

	/** J6: back or Up asks first; Cancel stays, OK leaves for the main screen. */
	@Test
	public void leavingAsksFirst() {
		ResultActivity sum = summary(startApp(), "DPS", 1, 0, 0, "JT34");
		// Counts missing from the preferences, as after the data was cleared, give no child or infant page.
		sum.getSharedPreferences(sum.getString(R.string.main_pref), 0).edit().remove(sum.getString(R.string.pref_child))
				.remove(sum.getString(R.string.pref_infant)).commit();
		PassdataActivity pd = proceed(sum);
		// With the child and infant counts gone, one adult gives only the contact, adult and
		// summary pages.
		assertEquals(3, pager(pd).getAdapter().getCount());
		// Back is sent straight to onKeyDown to raise the confirmation dialog; its negative button
		// dismisses it and the activity stays.
		pd.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(pd.getString(R.string.info_back), shadowOf(d).getMessage().toString());
		d.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!d.isShowing() && !pd.isFinishing());
		// Up arrives as the home menu item and shows a new dialog with the same message.
		shadowOf(pd).clickMenuItem(android.R.id.home);
		android.app.AlertDialog up = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(up != d && up.isShowing() && shadowOf(up).getMessage().toString().equals(pd.getString(R.string.info_back)));
		up.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		// Up leads to the parent, the result screen (the platform's navigateUpTo starts nothing under Robolectric);
		// without a search it closes, on the main screen, its own parent.
		ResultActivity res = Robolectric.buildActivity(ResultActivity.class, NavUtils.getParentActivityIntent(pd)).create().get();
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(res));
		assertTrue(res.isFinishing());
		// A second Back, confirmed with OK, finishes PassdataActivity.
		pd.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(pd.isFinishing());
	}

	/** The rules the pages rest on: the mobile number, the date forms sent and read, the saved entries' types. */
	@Test
	public void formRules() throws Exception {
		// The dial code is passed as a number. +628123, one digit shorter than the accepted
		// +6281234, fails, and so do another country's code, a leading 0 and a space inside the
		// number.
		assertTrue(FormatUtils.isValidPhoneNumber(62, "+6281234") && FormatUtils.isValidPhoneNumber(1, "+15551234567"));
		assertTrue(!FormatUtils.isValidPhoneNumber(62, "+628123") && !FormatUtils.isValidPhoneNumber(62, "+15551234567")
				&& !FormatUtils.isValidPhoneNumber(62, "08123456789") && !FormatUtils.isValidPhoneNumber(62, "+62812 3456"));
		// Style 1 writes the date as digits only, with no separators. formatDateString with 0
		// turns a year-month-day string into the form the date fields show.
		assertEquals("17051980", FormatUtils.formatDateWithStyle(FormatUtils.parseDefaultDate("17 May 1980"), 1));
		assertEquals("17 May 1980", FormatUtils.formatDateString("1980-05-17", 0));
		// Each saved entry gives its type (1 adult, 2 child, 3 infant) and, for adults, a title
		// code, otherwise a gender code. Without a type field the title decides: Child gives a
		// child with gender code -1, and Ms an adult with title code 2.
		String[][] saved = { { "{\"type\":\"Adult\",\"DtlCustPsgTitle\":\"Mrs\"}", "1 1" }, { "{\"type\":\"Child\",\"DtlCustPsgGender\":\"Female\"}", "2 1" },
				{ "{\"type\":\"Infant\",\"DtlCustPsgGender\":\"Male\"}", "3 0" }, { "{\"DtlCustPsgTitle\":\"Child\"}", "2 -1" },
				{ "{\"DtlCustPsgTitle\":\"Ms\"}", "1 2" } };
		for (String[] e : saved) {
			Contact c = Contact.fromJson(new org.json.JSONObject(e[0]), true);
			assertEquals(e[0], e[1], c.getType() + " " + (c.getType() == 1 ? c.getTitleCode() : c.getGenderCode()));
		}
		// A customer record read with false gets type 0, a title code from CustTitle, and a full
		// name made of first and last name joined by a space.
		Contact cust = Contact.fromJson(new org.json.JSONObject("{\"CustTitle\":\"Mrs\",\"CustFirstName\":\"Ann\",\"CustLastName\":\"Lee\"}"), false);
		assertEquals("0 1 Ann Lee", cust.getType() + " " + cust.getTitleCode() + " " + cust.getFullName());
	}
}
