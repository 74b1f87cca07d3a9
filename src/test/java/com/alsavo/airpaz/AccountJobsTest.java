/*
 * Drives the account screens reached from the main screen's settings tab through Robolectric, as a
 * user would, and checks the results both on screen and in the routes of the inherited backend
 * field. Static helpers find views by their shown text, click them, type into fields, read field
 * errors, toasts and dialogs, and hand a finished child activity's result to the parent that
 * started it. Each test chains these helpers in the order a user reaches the screens, usually
 * starting from login. Some tests wrap a backend route around its original handler, or call a
 * member route directly through call, so the app meets data that changed behind its back.
 */
package com.alsavo.airpaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsavo.airpaz.api.LoginApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.database.DepositTable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Account jobs from the settings tab: sign-up, profile, saved contacts and passengers, deposit top-up. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * These are the credentials of an account the backend already knows. The profile, contact,
	 * passenger and deposit tests rely on the data it already holds.
	 */
	static final String AGENT = "agent@example.com", PASS = "secret123";

	// ---- helpers: the screens as a user reaches them

	/** The visible view showing text, or null. */
	static View find(View v, String text) {
		// Invisible views and their whole subtrees are skipped, so text on a hidden layout never
		// matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Only a match of the whole text counts. A view whose text merely contains the wanted text
		// is passed over.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// The loop condition re-checks for a ViewGroup on every round, so a plain view ends the
		// loop at once. The search is depth-first, and the first match in child order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Clicks the view (or its clickable parent) that shows the text of res. */
	static void click(Activity a, int res) {
		// When no visible view shows the text, v is null and the loop below throws, which fails
		// the test at this click.
		View v = find(a.getWindow().getDecorView(), a.getString(res));
		// The text is often a label inside a clickable row, so this walks up to the nearest
		// clickable ancestor. Reaching a parent that is not a View fails with a
		// ClassCastException.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		// The condition is always true, so waitFor returns at its first check. Only what waitFor
		// does before that check gives the click's effects time to run.
		waitFor(() -> true);
	}

	/** Starts the activity a click on the text of res starts. */
	static <T extends Activity> T open(Activity a, int res) {
		click(a, res);
		// follow receives the activity that did the click. The returned screen's type comes from
		// the caller's variable, so a wrong expected screen fails with a ClassCastException at the
		// call site.
		return follow(a);
	}

	static void menu(Activity a, int id) {
		// This presses an options-menu item by its id, the same item the action bar would show.
		shadowOf(a).clickMenuItem(id);
		waitFor(() -> true);
	}

	/**
	 * setText runs any TextWatchers on the field but sends no key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static CharSequence error(Activity a, int id) {
		// The result is null when the field shows no error. Tests use this to tell whether
		// validation rejected the field.
		return ((EditText) a.findViewById(id)).getError();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		waitFor(() -> true);
	}

	/**
	 * The index of the code in the application's country list, or -1 when the code is absent.
	 * Tests compare it with spinner positions, which holds only while the country spinners list
	 * countries in this same order.
	 */
	static int country(String code) {
		return ((Airdata) org.robolectric.RuntimeEnvironment.getApplication()).getCountryCodes().indexOf(code);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toast(Activity a, int res) {
		// The result is false when waitFor gives up before the latest toast shows exactly the text
		// of res.
		return waitFor(() -> a.getString(res).equals(toast()));
	}

	/** The latest dialog once it differs from before. */
	static AlertDialog dialog(Dialog before) {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a busy
		// indicator would be taken for the answer. With before set to null, any AlertDialog
		// already latest is accepted at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** The main screen on its settings tab (the last one). */
	static MainActivity settings(MainActivity main) {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingtabs)).getChildAt(0)).getChildAt(3).performClick();
		// The option list exists only once the settings page has been created, so its presence is
		// the signal that the tab switch took effect.
		waitFor(() -> main.findViewById(R.id.optionList) != null);
		return main;
	}

	/** Logs in from the settings tab; the main screen it restarts on. */
	static MainActivity login(String email, String pass) {
		// The email and password are typed on the first main screen. A successful login finishes
		// that screen and starts a fresh one.
		MainActivity main = settings(startApp());
		type(main, R.id.emailLogin, email);
		type(main, R.id.passLogin, pass);
		click(main, R.string.login);
		waitFor(main::isFinishing);
		MainActivity next = follow(main);
		// The fresh screen is ready once its Profile entry shows, which appears only for a
		// logged-in member.
		waitFor(() -> find(next.getWindow().getDecorView(), next.getString(R.string.profile)) != null);
		return next;
	}

	/** The texts of each row of a list, joined by "|". */
	static String[] rows(ListView l) {
		// A null adapter counts as no rows. Each row view is built afresh from the adapter with no
		// recycled view, so rows scrolled off screen are read too.
		String[] r = new String[l.getAdapter() == null ? 0 : l.getAdapter().getCount()];
		for (int i = 0; i < r.length; i++)
			r[i] = texts(l.getAdapter().getView(i, null, l), new StringBuilder()).toString();
		return r;
	}

	static StringBuilder texts(View v, StringBuilder b) {
		// Empty or hidden TextViews add nothing, and every text is followed by '|', the last one
		// included. For example, visible texts A, B and C give "A|B|C|". Unlike find, this method
		// still descends into hidden ViewGroups.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0)
			b.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), b);
		return b;
	}

	static boolean loaded(ListView l, int count) {
		// Waiting for at least one laid-out child, on top of the adapter count, lets contextItem
		// reach a real row view.
		return waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count && l.getChildCount() > 0);
	}

	/** Long-presses row pos and picks item of its context menu (0 edit, 1 delete). */
	static void contextItem(ListView l, int pos, int item) {
		// The dialog shown before the long press is remembered, so that dialog() waits for the new
		// context menu rather than returning an older dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		l.setSelection(pos);
		// Child indexes count from the first visible row. For example, row 5 with row 3 first
		// visible is child 2.
		waitFor(() -> l.getChildAt(pos - l.getFirstVisiblePosition()) != null);
		l.getChildAt(pos - l.getFirstVisiblePosition()).performLongClick();
		// The context menu appears as an AlertDialog whose list holds the menu items, so item is
		// the position in that list.
		shadowOf(dialog(before).getListView()).performItemClick(item);
		waitFor(() -> true);
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	static void result(Activity parent, Activity child) {
		// Only a child that is finishing has a final result. The parent receives that result
		// paired with the intent it last started for a result.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		waitFor(() -> true);
	}

	/** Calls a member path of the stand-in as another device of the logged-in member would. */
	String call(String path, String key, String value) throws Exception {
		Airdata a = (Airdata) org.robolectric.RuntimeEnvironment.getApplication();
		// The token and member id stored at login are sent straight to the route handler,
		// bypassing the screens. The app's next request therefore meets the changed data. An
		// unknown path makes get return null, and the call then throws.
		return backend.routes.get(path).handle(Map.of("token", a.getToken(), "id", "" + a.getMemberId(), key, value));
	}

	// ---- jobs

	@Test
	public void signUpVerifyAndActivate() throws Exception {
		// The backend prints the e-mail codes to System.out. Standard output is copied into mail
		// while still being printed, so code() can parse the codes.
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				mail.write(b);
			}
		}, true));
		try {
			MainActivity main = settings(startApp());
			UserActivity u = open(main, R.string.sign_up);
			type(u, R.id.usFirstname, "Rina");
			type(u, R.id.usLastname, "Wijaya");
			type(u, R.id.usMobile, "+62811222333");
			type(u, R.id.usEmail, "rina@");
			// A malformed e-mail is refused locally with a field error, before anything is sent.
			click(u, R.string.sign_up);
			assertNotNull(error(u, R.id.usEmail));
			type(u, R.id.usEmail, AGENT);
			click(u, R.string.sign_up);
			// An e-mail whose account is already active gets a dialog whose positive button opens
			// a web page with an ACTION_VIEW intent.
			AlertDialog d = dialog(null);
			assertEquals(u.getString(R.string.er_account_active), message(d));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> true);
			Intent web = shadowOf(u).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("m.booking.example", web.getData().getHost());

			type(u, R.id.usEmail, "rina@example.com");
			click(u, R.string.sign_up);
			// A new e-mail shows the verification fields and a toast saying that the code was
			// sent.
			assertTrue(waitFor(() -> u.findViewById(R.id.usVerifyLayout).getVisibility() == View.VISIBLE));
			assertEquals(u.getString(R.string.info_code_sent), toast());
			String first = code(mail);
			assertNotNull(first);

			// The same e-mail signed up again on a second screen gets a new code, activated there.
			UserActivity u2 = open(main, R.string.sign_up);
			type(u2, R.id.usFirstname, "Rina");
			type(u2, R.id.usMobile, "+62811222333");
			type(u2, R.id.usEmail, "rina@example.com");
			// Title position 1 is what the backend's login answer later reports as MmTitle.
			select(u2, R.id.usTitle, 1);
			select(u2, R.id.usCountry, country("ID"));
			click(u2, R.string.sign_up);
			waitFor(() -> u2.findViewById(R.id.usVerifyLayout).getVisibility() == View.VISIBLE);
			String second = code(mail);
			// Either branch yields a code that differs from the one sent, so the activation must
			// fail with the invalid-code error.
			type(u2, R.id.usCode, second.equals("000000") ? "111111" : "000000");
			type(u2, R.id.usPassword, "rina2015");
			click(u2, R.string.activate);
			assertTrue(waitFor(() -> error(u2, R.id.usCode) != null));
			assertEquals(u2.getString(R.string.er_invalid_code), error(u2, R.id.usCode).toString());
			type(u2, R.id.usCode, second);
			click(u2, R.string.activate);
			// Activation logs the new member in and finishes the sign-up screen. The new main
			// screen shows Profile but not Deposit.
			assertTrue(waitFor(u2::isFinishing));
			MainActivity logged = follow(u2);
			waitFor(() -> find(logged.getWindow().getDecorView(), "rina@example.com") != null);
			assertNotNull(find(logged.getWindow().getDecorView(), logged.getString(R.string.profile)));
			assertNull(find(logged.getWindow().getDecorView(), logged.getString(R.string.deposit)));
			// The API is called directly here to check what the backend stored, independent of
			// what the screens show.
			JSONObject session = new LoginApi().login("rina@example.com", "rina2015");
			assertEquals("Rina", session.getString("MmFirstName"));
			assertEquals("MRS", session.getString("MmTitle"));
			ProfileActivity p = open(logged, R.string.profile);
			assertTrue(waitFor(() -> text(p, R.id.epFirstname).equals("Rina")));
			assertEquals("+62811222333", text(p, R.id.epMobile));
			assertEquals(country("ID"), ((Spinner) p.findViewById(R.id.epCountry)).getSelectedItemPosition());

			// The first screen's code now meets an active account.
			Dialog before = ShadowDialog.getLatestDialog();
			// The first screen still holds the older code. Activating with it now meets an account
			// that the second screen has already activated.
			type(u, R.id.usCode, first);
			type(u, R.id.usPassword, "other123");
			click(u, R.string.activate);
			assertEquals(u.getString(R.string.er_account_active), message(dialog(before)));
		} finally {
			// The restore happens in finally, so later tests print normally even when an assertion
			// above fails.
			System.setOut(out);
		}
	}

	/** The last code the stand-in printed for its e-mail. */
	static String code(ByteArrayOutputStream mail) {
		// The whole output is scanned and the last match is kept, so after a second sign-up the
		// newer code wins. The result is null when no code was printed. For example, "code for x:
		// 123" followed by "code for x: 456" gives "456".
		Matcher m = Pattern.compile("code for \\S+: (\\d+)").matcher(mail.toString());
		String c = null;
		while (m.find())
			c = m.group(1);
		return c;
	}

	@Test
	public void profileShownEditedAndSaved() {
		MainActivity main = login(AGENT, PASS);
		ProfileActivity p = open(main, R.string.profile);
		// The fields fill asynchronously, so a non-empty first name marks the profile as loaded.
		assertTrue(waitFor(() -> text(p, R.id.epFirstname).length() > 0));
		assertEquals("Santoso", text(p, R.id.epLastname));
		assertEquals("+6281234567890", text(p, R.id.epMobile));
		assertEquals(country("ID"), ((Spinner) p.findViewById(R.id.epCountry)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) p.findViewById(R.id.epTitle)).getSelectedItemPosition());

		// A mobile number in this local form is refused with a field error, and the screen stays
		// open.
		type(p, R.id.epMobile, "081234567");
		menu(p, R.id.submit_profile);
		assertEquals(p.getString(R.string.er_format_mobile), error(p, R.id.epMobile).toString());
		assertFalse(p.isFinishing());

		select(p, R.id.epCountry, country("SG"));
		// Choosing a country replaces the mobile field with that country's dialling prefix, so the
		// number has to be typed again afterwards.
		assertEquals("+65", text(p, R.id.epMobile));
		type(p, R.id.epMobile, "+6591234567");
		type(p, R.id.epFirstname, "Bunga");
		type(p, R.id.epLastname, "Citra");
		select(p, R.id.epTitle, 2);
		menu(p, R.id.submit_profile);
		assertTrue(toast(p, R.string.info_success_edit_profile));
		assertTrue(p.isFinishing());

		// Reopening the profile loads it from the backend again, which proves that the edit was
		// stored there and not only on screen.
		ProfileActivity again = open(main, R.string.profile);
		assertTrue(waitFor(() -> text(again, R.id.epFirstname).equals("Bunga")));
		assertEquals("Citra", text(again, R.id.epLastname));
		assertEquals("+6591234567", text(again, R.id.epMobile));
		assertEquals(country("SG"), ((Spinner) again.findViewById(R.id.epCountry)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(R.id.epTitle)).getSelectedItemPosition());

		// A loaded profile without a field it sends back is not saved, and says so.
		Backend.Route view = backend.routes.get("profile/view");
		// The wrapper calls the original handler, kept in view, and drops one key from its answer.
		// The route stays replaced for the rest of this test.
		backend.routes.put("profile/view", q -> { JSONObject o = new JSONObject(view.handle(q)); o.remove("MmCity"); return o.toString(); });
		ProfileActivity bare = open(main, R.string.profile);
		assertTrue(waitFor(() -> text(bare, R.id.epFirstname).equals("Bunga")));
		menu(bare, R.id.submit_profile);
		assertTrue(toast(bare, R.string.er_failed_edit_profile));
		assertFalse(bare.isFinishing());
	}

	@Test
	public void savedContactsListedAddedEditedDeleted() throws Exception {
		MainActivity main = login(AGENT, PASS);
		ContactListActivity list = open(main, R.string.contacts);
		ListView l = list.findViewById(R.id.clList);
		// Exactly one saved contact exists at the start. Its row reads title, name, mobile and
		// e-mail.
		assertTrue(loaded(l, 1));
		assertEquals("Mrs. Lee, Ann|+6281299990000|ann@example.com|", rows(l)[0]);

		menu(list, R.id.newContactBtn);
		ContactActivity add = follow(list);
		type(add, R.id.ccFirstname, "Dewi");
		type(add, R.id.ccLastname, "Lestari");
		type(add, R.id.ccEmail, "dewi@example.com");
		select(add, R.id.ccCountry, country("SG"));
		type(add, R.id.ccMobile, "+62812345678");
		menu(add, R.id.submit_contact);
		// The mobile number's prefix has to fit the chosen country. Here the two disagree, so the
		// form stays open with a field error.
		assertEquals(add.getString(R.string.er_format_mobile), error(add, R.id.ccMobile).toString());
		type(add, R.id.ccMobile, "+6591234567");
		select(add, R.id.ccTitleGender, 2);
		menu(add, R.id.submit_contact);
		assertTrue(toast(add, R.string.info_success_add_contact));
		// The list screen reloads after it receives the add screen's result, which brings the
		// count to two.
		result(list, add);
		assertTrue(loaded(l, 2));
		assertEquals("Ms. Lestari, Dewi|+6591234567|dewi@example.com|", rows(l)[1]);

		// Context item 0 on row 0 opens the edit screen with that contact's fields filled in.
		contextItem(l, 0, 0);
		ContactActivity edit = follow(list);
		assertEquals("Ann", text(edit, R.id.ccFirstname));
		assertEquals("+6281299990000", text(edit, R.id.ccMobile));
		type(edit, R.id.ccLastname, "Lim");
		menu(edit, R.id.submit_contact);
		assertTrue(toast(edit, R.string.info_success_edit_contact));
		result(list, edit);
		assertTrue(loaded(l, 2));
		assertEquals("Mrs. Lim, Ann|+6281299990000|ann@example.com|", rows(l)[0]);

		// Ann deleted meanwhile from another device: deleting her here fails.
		call("customer/delete", "custID", "11");
		// The server-side delete above has already removed this contact, so the app's delete
		// request fails and a toast says so.
		contextItem(l, 0, 1);
		assertTrue(toast(list, R.string.er_failed_delete_contact));
		// Row 1 is the contact added above, and deleting it succeeds. The reload that follows
		// shows none left, because the other contact is gone on the server.
		contextItem(l, 1, 1);
		assertTrue(toast(list, R.string.info_success_delete_contact));
		// The reload after the last delete leaves no row behind.
		assertTrue(waitFor(() -> text(list, R.id.clInfoText).equals(list.getString(R.string.er_no_data))));
		assertEquals(0, rows(l).length);
	}

	@Test
	public void savedPassengersListedAddedEditedDeleted() throws Exception {
		MainActivity main = login(AGENT, PASS);
		PassengerListActivity list = open(main, R.string.passengers);
		ListView l = list.findViewById(R.id.plList);
		// Two saved passengers exist at the start. The second row begins with title, name and
		// birth date.
		assertTrue(loaded(l, 2));
		assertTrue(rows(l)[0].contains("Sari Santoso|"));
		assertTrue(rows(l)[1].startsWith("Mr. Budi Santoso|17 May 1980|"));

		menu(list, R.id.newPassengerBtn);
		ContactActivity add = follow(list);
		// The contact spinner fills asynchronously and defaults to the first saved contact.
		assertTrue(waitFor(() -> ((Spinner) add.findViewById(R.id.ccContact)).getAdapter() != null));
		assertEquals("Mrs. Ann Lee", ((Spinner) add.findViewById(R.id.ccContact)).getSelectedItem());
		select(add, R.id.ccTitleGender, 1);
		type(add, R.id.ccFirstname, "Tina Ayu");
		type(add, R.id.ccLastname, "Lee");
		type(add, R.id.ccBirthDate, "17 May 1990");
		type(add, R.id.ccPassport, "B7654321");
		type(add, R.id.ccPassportExpiry, "31 Jan 2030");
		select(add, R.id.ccNationality, country("ID"));
		menu(add, R.id.submit_contact);
		// Passenger first names may not contain a space, so the form refuses the name and stays
		// open.
		assertEquals(add.getString(R.string.er_name_space), error(add, R.id.ccFirstname).toString());
		type(add, R.id.ccFirstname, "Tina");
		menu(add, R.id.submit_contact);
		assertTrue(toast(add, R.string.info_success_add_passenger));
		result(list, add);
		assertTrue(loaded(l, 3));
		// The new passenger is listed first, ahead of the two passengers that already existed.
		assertTrue(rows(l)[0], rows(l)[0].startsWith("Mrs. Tina Lee|17 May 1990|"));

		// Edit shows the passport expiry (not the birth date) and leaves unset dates blank.
		contextItem(l, 0, 0);
		ContactActivity edit = follow(list);
		// The edit screen fills the birth-date and passport-expiry fields from the passenger's own
		// separate dates.
		assertEquals("17 May 1990", text(edit, R.id.ccBirthDate));
		assertEquals("31 Jan 2030", text(edit, R.id.ccPassportExpiry));
		type(edit, R.id.ccPassport, "C1112223");
		menu(edit, R.id.submit_contact);
		assertTrue(toast(edit, R.string.info_success_edit_passenger));
		result(list, edit);
		assertTrue(loaded(l, 3));
		assertTrue(rows(l)[0].contains("C1112223|"));
		assertTrue(rows(l)[0].contains("31 Jan 2030|"));

		// Row 2 is the second of the original passengers, which has no passport expiry set.
		contextItem(l, 2, 0);
		ContactActivity budi = follow(list);
		assertEquals("17 May 1980", text(budi, R.id.ccBirthDate));
		assertEquals("", text(budi, R.id.ccPassportExpiry));
		// This passenger is removed on the server while the edit screen is open, so saving the
		// edit fails.
		call("passenger/delete", "passengerID", "21");
		menu(budi, R.id.submit_contact);
		assertTrue(toast(budi, R.string.er_failed_edit_passenger));

		// Row 1 is the original passenger that still exists, so this delete succeeds and the list
		// reloads with one row.
		contextItem(l, 1, 1);
		assertTrue(toast(list, R.string.info_success_delete_passenger));
		assertTrue(loaded(l, 1));
		assertTrue(rows(l)[0].startsWith("Mrs. Tina Lee|"));
		// The reload after the last delete leaves no row behind.
		contextItem(l, 0, 1);
		// Once the last passenger is deleted, the list shows the no-data text in place of rows.
		assertTrue(waitFor(() -> text(list, R.id.plInfoText).equals(list.getString(R.string.er_no_data))));
		assertEquals(0, rows(l).length);

		// Without a saved contact a passenger cannot be added.
		call("customer/delete", "custID", "11");
		// The new-passenger screen needs at least one saved contact, and the only one was deleted
		// above.
		Dialog before = ShadowDialog.getLatestDialog();
		menu(list, R.id.newPassengerBtn);
		ContactActivity none = follow(list);
		AlertDialog d = dialog(before);
		assertEquals(none.getString(R.string.er_no_contact), message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Confirming the no-contact dialog closes the add screen.
		assertTrue(none.isFinishing());
	}

	@Test
	public void depositTopUp() {
		MainActivity main = login(AGENT, PASS);
		DepositActivity d = open(main, R.string.deposit);
		Spinner type = d.findViewById(R.id.deType);
		// Bank transfer is the method selected by default, and the first bank's account number
		// shows at once.
		assertEquals(d.getString(R.string.banktransfer), type.getSelectedItem());
		assertEquals("0123456789", text(d, R.id.deAccNumber));
		// Picking another bank refreshes the account name, number and holder shown for it.
		select(d, R.id.deBank, 1);
		assertEquals("Bank Mandiri", text(d, R.id.deAccBankName));
		assertEquals("1230004567890", text(d, R.id.deAccNumber));
		assertEquals("PT Contoh Wisata", text(d, R.id.deAccapzName));

		type(d, R.id.deValue, "500000");
		type(d, R.id.deName, "Budi Santoso");
		type(d, R.id.deNumber, "7001234567");
		menu(d, R.id.submit_top_up);
		// The minimum amount for this member is appended to the message after a space.
		assertEquals(d.getString(R.string.er_value_minimum) + " 1000000", toast());
		type(d, R.id.deValue, "1500000");
		menu(d, R.id.submit_top_up);
		// No AlertDialog has been shown earlier in this test, so null is a safe starting point for
		// dialog().
		AlertDialog ok = dialog(null);
		assertEquals(d.getString(R.string.info_topup_ok), message(ok));
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// SMS banking asks for the phone instead of the sender's name and number.
		select(d, R.id.deType, 1);
		// The second method shows the phone field, hides the sender fields, and shows its own
		// admin fee.
		assertEquals(View.VISIBLE, d.findViewById(R.id.dePhone).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.deName).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.deNumber).getVisibility());
		assertEquals("5000", text(d, R.id.deAdminFee));
		menu(d, R.id.submit_top_up);
		// With the phone field empty, the top-up is refused with an error on that field.
		assertNotNull(error(d, R.id.dePhone));
		type(d, R.id.dePhone, "+6281234567890");
		menu(d, R.id.submit_top_up);
		// Passing the first dialog makes dialog() wait for a new one, rather than reading the
		// dialog already shown.
		assertEquals(d.getString(R.string.info_topup_ok), message(dialog(ok)));

		select(d, R.id.deType, 0);
		// Switching back to bank transfer shows the sender fields and the bank picker again.
		assertEquals(View.VISIBLE, d.findViewById(R.id.deName).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.deBankWrap).getVisibility());
	}

	/** A method without banks hides the bank fields and sends the top-up; with no stored method submit only says it failed. */
	@Test
	public void depositMethodWithoutBanksOrNone() {
		MainActivity main = login(AGENT, PASS);
		// Both methods share a zero admin fee and minimums of 1000 or 500, so an amount of 5000
		// passes the minimum check. Only the first method has a bank list.
		String curr = ((Airdata) main.getApplicationContext()).getCurrencyCode(), fee = ",\"adminfee\":0,\"minamountagent\":1000,\"minamountsubagent\":500";
		// The config is saved under the current currency code before the deposit screen opens.
		DepositTable t = new DepositTable(main);
		t.saveDeposit(curr, "{\"config\":[{\"method\":\"banktransfer\"" + fee + ",\"bank\":[{\"code\":\"BCA\",\"shortname\":\"BCA\",\"name\":\"Bank Central Asia\","
				+ "\"accno\":\"0123456789\",\"accname\":\"PT Contoh Wisata\"}]},{\"method\":\"fpx\"" + fee + "}]}", false);
		DepositActivity d = open(main, R.string.deposit);
		// The second method has no bank list, so the bank picker and the sender fields are hidden.
		select(d, R.id.deType, 1);
		assertEquals(View.GONE, d.findViewById(R.id.deBank).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.deName).getVisibility());
		type(d, R.id.deValue, "5000");
		// Counting toasts lets the wait notice a new toast even when its text is the same as the
		// previous one.
		int shown = ShadowToast.shownToastCount();
		menu(d, R.id.submit_top_up);
		// the stand-in takes no top-up without a bank
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown));
		// The top-up is sent without any bank, and the failure reply shows the generic failure
		// toast.
		assertEquals(d.getString(R.string.er_topup_failed), toast());
		select(d, R.id.deType, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.deBank).getVisibility());
		assertEquals("0123456789", text(d, R.id.deAccNumber));

		// With an empty method list, submit has no method to send.
		t.saveDeposit(curr, "{\"config\":[]}", false);
		DepositActivity none = open(main, R.string.deposit);
		type(none, R.id.deValue, "5000");
		int before = ShadowToast.shownToastCount();
		menu(none, R.id.submit_top_up);
		// The count is checked right after the click, with no wait, so the failure toast appears
		// without any request finishing first.
		assertEquals(before + 1, ShadowToast.shownToastCount());
		assertEquals(none.getString(R.string.er_topup_failed), toast());
	}

	// ---- rules and error branches

	@Test
	public void depositMinimumsByLevelAndNumericAmount() throws Exception {
		Backend.Route login = backend.routes.get("login/authenticate");
		// The wrapped login answer adds MmLevel 2, so the member gets the lower minimum: 400000 is
		// refused against 500000, while the other tests see 1000000.
		backend.routes.put("login/authenticate", p -> new JSONObject(login.handle(p)).put("MmLevel", 2).toString());
		MainActivity main = login(AGENT, PASS);
		DepositActivity d = open(main, R.string.deposit);
		type(d, R.id.deName, "Budi Santoso");
		type(d, R.id.deNumber, "7001234567");
		type(d, R.id.deValue, "400000");
		menu(d, R.id.submit_top_up);
		assertEquals(d.getString(R.string.er_value_minimum) + " 500000", toast());
		// An eleven-digit amount is refused with the numeric-value message rather than being sent.
		type(d, R.id.deValue, "99999999999");
		menu(d, R.id.submit_top_up);
		assertEquals(d.getString(R.string.er_value_numeric), toast());
		type(d, R.id.deValue, "700000");
		menu(d, R.id.submit_top_up);
		// 700000 is above the level-2 minimum, so the top-up is accepted.
		assertEquals(d.getString(R.string.info_topup_ok), message(dialog(null)));
	}

	@Test
	public void contactFormRulesAndOfflineSave() {
		MainActivity main = login(AGENT, PASS);
		ContactListActivity list = open(main, R.string.contacts);
		menu(list, R.id.newContactBtn);
		ContactActivity c = follow(list);
		type(c, R.id.ccEmail, "dewi@example.com");
		type(c, R.id.ccMobile, "+15551234567");
		// Each case holds a first name, a last name, and the resource names of the errors expected
		// on each field. An empty name means no error. For example, "D" must show er_name_length
		// on the first name only.
		String[][] cases = { { "Dewi Sri Ayu", "Lestari", "er_name_contacts", "" }, { "Dewi2", "Lestari", "er_name_characters", "" },
				{ "D", "Lestari", "er_name_length", "" }, { "Dewi", "L", "", "er_name_length" }, { "Dewi", "Le5", "", "er_name_characters" } };
		for (String[] k : cases) {
			type(c, R.id.ccFirstname, k[0]);
			type(c, R.id.ccLastname, k[1]);
			menu(c, R.id.submit_contact);
			// The typed name is the assertion message, so a failure shows which case broke.
			assertEquals(k[0], k[2].isEmpty() ? null : string(c, k[2]), str(error(c, R.id.ccFirstname)));
			assertEquals(k[1], k[3].isEmpty() ? null : string(c, k[3]), str(error(c, R.id.ccLastname)));
		}
		assertFalse(c.isFinishing());

		// Offline the save only tells so, and leaves no wait dialog behind.
		type(c, R.id.ccLastname, "Lestari");
		// A null active network makes the app see no connection when the save is pressed.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Dialog before = ShadowDialog.getLatestDialog();
		menu(c, R.id.submit_contact);
		assertEquals(c.getString(R.string.er_no_connection_found), toast());
		// The check passes when no new dialog appeared, or when one appeared and was already
		// dismissed.
		assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(c.isFinishing());
	}

	static String string(Activity a, String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws, so a mistyped
		// name in the cases fails the test.
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	static String str(CharSequence s) {
		return s == null ? null : s.toString();
	}
}
