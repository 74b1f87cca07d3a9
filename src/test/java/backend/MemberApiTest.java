/*
 * Drives the member-facing API classes end to end against the backend, reading sign-up codes
 * through Accounts in the same package. The tests cover sign-up and activation, profile and
 * password changes, saved passengers, customers and price alerts, and the answers to a bad token.
 * Each one checks the integer status codes the APIs return and the values read back afterwards.
 * The tests therefore depend on data the backend already holds, such as the member with id 42 and
 * the starting list sizes.
 */
package backend;

import static org.junit.Assert.*;

import com.alsavo.airpaz.AppTestBase;
import com.alsavo.airpaz.api.*;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.Contact;
import com.alsavo.airpaz.common.PriceAlert;
import com.alsavo.airpaz.loader.PriceAlertLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The member Api classes against the stand-in (in its package to read sign-up codes). */
public class MemberApiTest extends AppTestBase {
	/**
	 * Credentials of a member the backend already holds. Signing up with this address expects 2,
	 * and logging in with it yields member id 42.
	 */
	static final String EMAIL = "agent@example.com", PASS = "secret123";

	@Test
	public void signUpVerifyActivate() throws Exception {
		MemberApi api = new MemberApi();
		String mail = "sari@example.com";
		assertEquals(2, (int) api.signUpMember("mr", "Budi", "Santoso", "0812", EMAIL, "ID", "en"));
		assertEquals(1, (int) api.signUpMember("mrs", "Sari", "Dewi", "0813", mail, "ID", "en"));
		String code = Accounts.of(backend).byEmail(mail).getString("code");
		// Chooses a code that surely differs from the real one, so the wrong-code checks cannot
		// pass by chance.
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals(2, (int) api.verifyAccountCode(mail, wrong));
		assertEquals(1, (int) api.verifyAccountCode(mail, code));
		// Activating with a wrong code returns the string "2", and the login below shows the
		// account stays unusable.
		assertEquals("2", api.activateAccount(mail, wrong, "pass1234"));
		assertNull(new LoginApi().login(mail, "pass1234"));
		Airdata app = (Airdata) RuntimeEnvironment.getApplication();
		// The activation reply is JSON that Airdata.login accepts, which signs the app in as the
		// new member.
		assertTrue(app.login(new JSONObject(api.activateAccount(mail, code, "pass1234"))));
		assertEquals("Sari Dewi", app.getFullName());
		// Once the account is active, the correct code gives 3, not the 1 it gave before
		// activation.
		assertEquals(3, (int) api.verifyAccountCode(mail, code));
		assertNotNull(new LoginApi().login(mail, "pass1234"));
	}

	@Test
	public void profileAndPassword() throws Exception {
		assertNull(new LoginApi().login(EMAIL, "wrong"));
		JSONObject session = new LoginApi().login(EMAIL, PASS);
		String t = session.getString("token");
		ProfileApi api = new ProfileApi();
		assertEquals("Budi", api.getProfile(t, 42).getString("MmFirstName"));
		// The empty last name reads back as the first name and the title "mr" reads back as "MR",
		// as the next assertion expects.
		assertEquals(1, (int) api.editProfile("Adi", "", "0811", "ID", "mr", "id", "Bandung", "ID", "7", "Asia/Jakarta", t, 42));
		JSONObject p = api.getProfile(t, 42);
		assertEquals("Adi Adi MR Bandung", p.getString("MmFirstName") + " " + p.getString("MmLastName") + " "
				+ p.getString("MmTitle") + " " + p.getString("MmCity"));

		// A wrong current password returns 0 and changes nothing. The old password is rejected
		// below only after the real change.
		assertEquals(0, (int) api.changePassword("wrong", "newpass1", t, 42));
		assertEquals(1, (int) api.changePassword(PASS, "newpass1", t, 42));
		assertNull(new LoginApi().login(EMAIL, PASS));
		assertEquals(42, new LoginApi().login(EMAIL, "newpass1").getInt("MmID"));
	}

	@Test
	public void savedLists() throws Exception {
		String t = new LoginApi().login(EMAIL, PASS).getString("token");
		PassengerApi pa = new PassengerApi();
		assertEquals(1, (int) pa.addPassenger(t, 42, -1, "Mrs", "Ani", "", "Female", "01021990", "ID", "", "", "", "A123", "ID", "01022030", "en"));
		// There are three passengers after the add and two after deleting it, with the new one at
		// index 0.
		Contact ani = (Contact) pa.getPassengers(t, 42).get(0);
		// The date of birth goes in as ddMMyyyy and comes back as yyyy-MM-dd, so 01021990 becomes
		// 1990-02-01.
		assertEquals("Ani Ani 1990-02-01 A123", ani.getFirstName() + " " + ani.getLastName() + " " + ani.getDob() + " " + ani.getPassportNumber());
		assertEquals(1, (int) pa.editPassenger(t, 42, ani.getId(), "Mrs", "Ani", "Lim", "Female", "01021990", "ID", "", "", "", "", "", "", "en"));
		assertEquals("Lim", ((Contact) pa.getPassengers(t, 42).get(0)).getLastName());
		assertEquals(1, (int) pa.deletePassenger(t, 42, ani.getId()));
		assertEquals(2, pa.getPassengers(t, 42).size());

		CustomerApi ca = new CustomerApi();
		assertEquals(1, (int) ca.addCustomer(t, 42, "MR", "Joko", "", "joko@example.com", "en", "0815", "ID"));
		// One customer already exists at index 0, so the added one is at index 1, and its title
		// "MR" reads back as "Mr".
		Contact joko = (Contact) ca.getCustomers(t, 42).get(1);
		assertEquals("Mr Joko Joko joko@example.com", joko.getTitle() + " " + joko.getFirstName() + " " + joko.getLastName() + " " + joko.getEmail());
		assertEquals(1, (int) ca.editCustomer(t, 42, joko.getId(), "MR", "Joko", "Widodo", "joko@example.com", "en", "0815", "ID"));
		assertEquals("Widodo", ((Contact) ca.getCustomers(t, 42).get(1)).getLastName());
		assertEquals(1, (int) ca.deleteCustomer(t, 42, joko.getId()));
		assertEquals(1, ca.getCustomers(t, 42).size());

		// Price alerts: dates ddMMyyyy, the loader parses them; delete answers 0 on success.
		PriceAlertApi aa = new PriceAlertApi();
		assertEquals(1, (int) aa.addPriceAlert(t, 42, "IDR", EMAIL, "Jakarta - CGK", "Surabaya - SUB", "01012030", "31012030", "-", "300000", "500000"));
		PriceAlertLoader loader = new PriceAlertLoader(RuntimeEnvironment.getApplication(), t, 42);
		// fetchAlerts runs the loader's fetch directly on the test thread. Index 1 is the alert
		// just added.
		PriceAlert alert = (PriceAlert) loader.fetchAlerts().get(1);
		assertEquals("SUB 300000 500000", alert.getToParts()[1] + " " + alert.getMinPrice().intValue() + " " + alert.getMaxPrice().intValue());
		assertEquals(1, (int) aa.editPriceAlert(t, 42, alert.getId(), "IDR", "Jakarta - CGK", "Surabaya - SUB", "01012030", "28022030", "<", "250000", ""));
		alert = (PriceAlert) loader.fetchAlerts().get(1);
		// The empty maximum price from the edit reads back as 0.
		assertEquals("250000 0", alert.getMinPrice().intValue() + " " + alert.getMaxPrice().intValue());
		assertEquals(0, (int) aa.deletePriceAlert(t, 42, alert.getId()));
		// A second delete of the same id gets 1, the failing answer for this call.
		assertEquals(1, (int) aa.deletePriceAlert(t, 42, alert.getId()));
		assertEquals(1, aa.getPriceAlerts(t, 42).length());
	}

	/** A wrong token (or a token of another member id) gets the error envelope: each Api's null, 0 or empty. */
	@Test
	public void wrongToken() throws Exception {
		String t = new LoginApi().login(EMAIL, PASS).getString("token");
		for (String bad : new String[] { "bad", t }) {
			int id = bad.equals(t) ? 43 : 42;
			assertNull(new ProfileApi().getProfile(bad, id));
			assertEquals(0, (int) new ProfileApi().changePassword(PASS, "x", bad, id));
			assertEquals(0, new PassengerApi().getPassengers(bad, id).size());
			assertNull(new CustomerApi().getCustomers(bad, id));
			assertNull(new PriceAlertApi().getPriceAlerts(bad, id));
			// For price-alert delete the refusal is 1, the reverse of the 0 most calls here
			// return.
			assertEquals(1, (int) new PriceAlertApi().deletePriceAlert(bad, id, 5));
			assertNull(new DepositApi().getBalance(bad, id, "IDR"));
			assertNull(new OrderApi().getOrderList(bad, id, "waiting", 0));
			assertNull(new BookingDetailApi().getDetail("APXXXXXX", bad, 1, id, EMAIL));
		}
		// The valid token with its own id still reads the two passengers after all the refused
		// calls.
		assertEquals(2, new PassengerApi().getPassengers(t, 42).size());
	}
}
