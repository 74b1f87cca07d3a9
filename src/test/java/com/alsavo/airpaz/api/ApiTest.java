/*
 * Runs the app's Api and loader classes under Robolectric against a backend that must answer with
 * exactly the data asserted here, and checks each answer after it has gone through the parser the
 * app uses. The Airdata application is fetched before every test and carries the state the steps
 * share: exchange rates, and after login the token and e-mail that later calls read back.
 * reference() fills the airline, airport and rate data that searches depend on, so search() runs
 * it first, and booking() builds on the flight that search() returns. The shared Monday keeps
 * every dated request on a day the routes fly.
 */
package com.alsavo.airpaz.api;

import static org.junit.Assert.*;

import com.alsavo.airpaz.AppTestBase;
import com.alsavo.airpaz.common.*;
import com.alsavo.airpaz.database.AirlineTable;
import com.alsavo.airpaz.database.AirpazDatabase;
import com.alsavo.airpaz.database.AirportTable;
import com.alsavo.airpaz.database.PopularCityTable;
import com.alsavo.airpaz.loader.*;
import com.alsavo.airpaz.ui.OrderCardView;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Api classes against the backend stand-in, each answer run through the parser the app gives it. */
public class ApiTest extends AppTestBase {
	/**
	 * Replaced before each test by app(); tables, loaders and the login, token and rate calls all
	 * go through this one instance.
	 */
	Airdata app;
	/** A Monday (every CGK-DPS flight flies) over a week ahead, as ddMMyyyy. */
	LocalDate monday = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
	/**
	 * plusDays(7) then next(MONDAY), which is strictly after, lands 8 to 14 days ahead: from a
	 * Monday, +7 is again a Monday, so next() moves to the one after, 14 days out; from a Tuesday
	 * it gives 13.
	 */
	String day = monday.format(DateTimeFormatter.ofPattern("ddMMyyyy"));

	@Before
	public void app() {
		// The cast holds only while the manifest's application class is Airdata.
		app = (Airdata) RuntimeEnvironment.getApplication();
	}

	/** What InitLoader stores of ConfigApi, AirlineApi, CityApi and CurrencyApi. */
	void reference() throws Exception {
		AirlineTable airlines = new AirlineTable(app);
		airlines.importAirlines(new AirlineApi().getInfo());
		// The config map comes back untyped and is cast unchecked; each value must split on "-"
		// into at least six parts, or f[5] throws ArrayIndexOutOfBoundsException.
		for (Map.Entry<String, String> e : ((Map<String, String>) new ConfigApi().getAirlineConfig()).entrySet()) {
			String[] f = e.getValue().split("-");
			airlines.updateFares(e.getKey(), f[0], f[1], f[2], f[3], f[4], f[5]);
		}
		new AirportTable(app).importAirports(new CityApi().getCityInfo());
		// Rates go into the application object, not a table, so getRate in referenceData reads
		// them from app.
		app.setRatesJson(new CurrencyApi().getRateList());
	}

	/** CGK-DPS one-way for one adult (SearchFlightApi), JT34 then priced by the crawl of Lion Air (LiveCrawlApi). */
	FlightSearchResult search() throws Exception {
		reference();
		// get(0) is the departure leg; the empty return date keeps the search one-way.
		FlightSearchResult dpt = (FlightSearchResult) new SearchFlightLoader(app, 0, new String[] { "CGK" },
				new String[] { "DPS" }, day, "", 1, 0, 0).searchFlights().get(0);
		// The result is discarded: flights() expects JT34 priced at 550000 afterwards, so this
		// call must update dpt in place.
		new FlightSearchLoader(app, "0", "CGK", "DPS", day, "", 1, 0, 0, "IDR", "Lion_Air", 0, 0, 0, 0, dpt).fetchResults();
		return dpt;
	}

	@Test
	public void errorEnvelope() {
		BaseApi api = new BaseApi();
		// null counts as an error, but an array, an object without the flag and non-JSON text do
		// not.
		assertTrue(api.isError(null));
		assertTrue(api.isError("{\"error\":true,\"msg\":\"INVALID_TOKEN\"}"));
		assertFalse(api.isError("[]"));
		assertFalse(api.isError("{\"msg\":\"SUCCESS\"}"));
		assertFalse(api.isError("<html></html>"));
		assertEquals("INVALID_TOKEN", api.getMsg("{\"error\":true,\"msg\":\"INVALID_TOKEN\"}"));
		// getMsg gives null for anything that is not a JSON object, including null itself.
		assertNull(api.getMsg("[]"));
		assertNull(api.getMsg(null));
	}

	@Test
	public void referenceData() throws Exception {
		assertTrue(new ConfigApi().getVersion().getInt("androidmin") <= 19);
		// An HTML answer must neither throw nor stop reference() from importing afterwards, as the
		// lookups below prove.
		new AirlineTable(app).importAirlines("<html></html>");
		reference();
		assertEquals("Lion Air", new AirlineTable(app).getAirlineByName("Lion Air").getValue());
		assertEquals("Jakarta", new AirportTable(app).getAirport("CGK").getCityName());
		assertEquals(new BigDecimal("0.0000740700"), app.getRate("IDR", "USD"));

		List<Accity> id = (List<Accity>) new CityListLoader(app, "en", "ID", false).fetchCities().get("Indonesia");
		// Index 2 relies on the backend's order of Indonesian cities.
		assertEquals("Jakarta - CGK | HLP - JKTA", id.get(2).getLabel());
		// Another language's popular cities are stored in place of the first's.
		new CityListLoader(app, "zh", "ID", false).fetchCities();
		assertNotNull(new PopularCityTable(app).getPopularCity("ID", "zh"));
		// The prefix "B" must match exactly one stored city.
		assertEquals("[Bali Denpasar - DPS]", new AcCityLoader(app, "B").loadInBackground().toString());

		// DepositActivity: per method of the currency its string resource and minimums in the currency.
		JSONObject usd = new JSONObject(new ConfigApi().getDeposit("USD")).getJSONArray("config").getJSONObject(0);
		// getIdentifier returns 0 when no string resource has that name, so each deposit method
		// must be the name of a string resource.
		assertNotEquals(0, app.getResources().getIdentifier(usd.getString("method"), "string", app.getPackageName()));
		assertEquals(74, usd.getInt("minamountagent"));
		assertEquals(2, new JSONObject(new ConfigApi().getDeposit("IDR")).getJSONArray("config").length());

		String[] note = new NoteLoader(app).fetchNotes();
		assertTrue(note[0].startsWith("Fly to Bali") && note[1].startsWith("http"));
	}

	@Test
	public void flights() throws Exception {
		FlightSearchResult dpt = search();
		assertEquals("[AirAsia, Garuda Indonesia, Lion Air, Wings Air]", dpt.getAirlines().toString());
		Flight jt = (Flight) dpt.getFlights().get(0);
		// Pipe-separated fields; times are hhmm and both dates use the ddMMyyyy form of day.
		assertEquals("Direct|CGK|DPS||Lion Air|JT34|" + day + "|0600|" + day + "|0850||||||", jt.buildSummary());
		assertTrue(jt.getOneStop() && !((Flight) dpt.getFlights().get(1)).getOneStop());
		// One adult and nobody else: 1 × 550000.
		assertEquals(new BigDecimal(550000), jt.calculateTotal(1, 0, 0, 0));

		// Cheapest Monday fares: QZ7510 out, QZ7511 back.
		List<FareCalendar> cal = new FareCalendarApi().getFareCalendar("round-trip", "CGK", "DPS", day, day, "IDR");
		// The fares map is keyed by the ddMMyyyy day; a delta of 0 demands the exact float.
		assertEquals(495000f, cal.get(0).getFares().get(day), 0);
		assertEquals(473000f, cal.get(1).getFares().get(day), 0);
		// Nothing flies DPS-HLP: the depart calendar stays, beside an empty return one.
		cal = new FareCalendarApi().getFareCalendar("round-trip", "HLP", "DPS", day, day, "IDR");
		assertEquals(2, cal.size());
		assertTrue(cal.get(1).getFares().isEmpty() && !cal.get(0).getFares().isEmpty());
		// The route key is the two airport codes run together.
		Map fees = FareMapLoader.parseFares("CGKDPS", new ConvenientApi().getConvenient("CGK", "DPS")).getEntries();
		assertEquals(30000, ((Surcharge) fees.get("AirAsia")).getAmount().intValue());

		Promo promo = (Promo) new PromoLoader(app, "ID", "IDR").fetchPromos().get(0);
		assertEquals("Jakarta - Bali Denpasar", promo.getLabel());
		assertEquals(495000, promo.getPrice(), 0);
		String month = monday.format(DateTimeFormatter.ofPattern("MMyyyy"));
		FlightSchedule route = (FlightSchedule) new RouteLoader(app, "CGK", "IDR", month).loadRoutes().get(0);
		assertEquals("Ngurah Rai", route.getDestination());
		// Route dates use dd-MM-yyyy, unlike the ddMMyyyy of day.
		assertTrue(route.getDates().contains(monday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
		// No promos from Vietnam nor its neighbour Thailand, nor from Singapore's airport.
		assertEquals(0, new PromoLoader(app, "VN", "IDR").fetchPromos().size());
		// Gives null rather than an empty list.
		assertNull(new PromoApi().getPromoFlights("SG", "SIN", "IDR", month));
	}

	/** Wings Air flies only the one-stop JT590+IW1830: without its row that flight is dropped, the others stay. */
	@Test
	public void flightsOfAnUnstoredTransitAirline() throws Exception {
		reference();
		// Removes the row straight from SQLite after reference(), so the search sees every airline
		// but Wings Air.
		AirpazDatabase.getInstance(app).getWritableDatabase().delete(AirlineTable.tableName, "airlinename = ?", new String[] { "Wings Air" });
		FlightSearchResult dpt = (FlightSearchResult) new SearchFlightLoader(app, 0, new String[] { "CGK" },
				new String[] { "DPS" }, day, "", 1, 0, 0).searchFlights().get(0);
		assertEquals("[AirAsia, Garuda Indonesia, Lion Air]", dpt.getAirlines().toString());
		// No flight of trip type 3 may be left.
		for (Object f : dpt.getFlights())
			assertNotEquals(3, ((Flight) f).getTripType());
	}

	@Test
	public void booking() throws Exception {
		// The second slot is the return flight; null keeps the order one-way.
		Flight[] flights = { (Flight) search().getFlights().get(0), null };
		// login() stores the session in app; getToken() and getEmail() below read it back.
		assertTrue(app.login(new LoginApi().login("agent@example.com", "secret123")));

		// The 42 here is passed again with the token to ItineraryLoader, BookingDetailApi and
		// DepositApi.
		Booking options = new BookingLoader(app, 0, "IDR", "en", 42, 1, flights).fetchBooking();
		Baggage bags = (Baggage) options.getBaggages().get(0);
		assertEquals("CGKDPS#JT34", bags.getNote());
		assertEquals(3, bags.getDetails().size());
		assertEquals("Ann", ((Contact) options.getContacts().get(0)).getFirstName());
		assertEquals(2, options.getPassengers().size());

		// One adult with the second baggage option (20 kg, 150000) on the way out.
		Map<String, Object> pax = new HashMap<>(), contact = new HashMap<>();
		pax.put("aTitle", Arrays.asList("MR"));
		pax.put("aFirstname", Arrays.asList("Budi"));
		pax.put("aLastname", Arrays.asList("Santoso"));
		contact.put("cntTitle", "MR");
		contact.put("cntEmail", "agent@example.com");
		// The row {2, 0, 0, 0} is what adds the 150000 baggage to the outbound leg, which the
		// total below counts.
		JSONObject order = new BookingPayloadLoader(app, options.getBaggages(), new Integer[][] { { 2, 0, 0, 0 } },
				flights, pax, contact, 1, 0, 0, 0, 1).buildRequestJson();
		// RcvCode is the booking code every later call is keyed on.
		String code = order.getString("RcvCode");

		ItineraryLoader detail = new ItineraryLoader(app, code, app.getToken(), app.getEmail(), 42, 1);
		Itinerary it = detail.loadItinerary();
		// fare 550000 + baggage 150000 + Lion Air's fee 25000
		assertEquals(new BigDecimal("725000.0"), it.getAmountDue());
		assertEquals("Budi", it.getContacts().get(0).getFirstName());
		assertTrue(it.getPaymentUrl().endsWith("payment/page?code=" + code));
		assertFalse(it.isLocked());
		// A hold on a known code succeeds and an unknown code gives false; the reload after it
		// must then show the booking locked.
		assertTrue(new HoldLoader(app, code).loadHold());
		assertFalse(new HoldLoader(app, "NOSUCHCODE").loadHold());
		assertTrue(detail.loadItinerary().isLocked());

		BookingDetailApi api = new BookingDetailApi();
		assertEquals(1, (int) api.sendEmail(code, "ann@example.com", "complete", app.getEmail(), app.getToken(), 42));
		// An address without a domain is refused with 0.
		assertEquals(0, (int) api.sendEmail(code, "ann", "checkin", app.getEmail(), app.getToken(), 42));
		// The guest form: a booking for its contact's e-mail only.
		assertEquals(0, (int) api.sendEmail(code, "ann@example.com", "complete", "nobody@example.com"));
		contact.put("cntEmail", "ann@example.com");
		String guest = new BookingApi().createOrder(1, 0, 0, flights, 1, 0, "IDR", "en", pax, contact,
				new HashMap(), new HashMap(), -1, 0, "ID").getString("RcvCode");
		// A guest booking is found only with its contact's e-mail; any other e-mail gives null.
		assertEquals(25, ItineraryLoader.parseItinerary(api.getDetail(guest, null, 0, -1, "ann@example.com")).getGuestId());
		assertNull(api.getDetail(guest, null, 0, -1, "agent@example.com"));
		assertEquals(1, (int) api.sendEmail(guest, "ann@example.com", "checkin", "ann@example.com"));

		ResultGroup waiting = new OrderListLoader(app, 1, 0, true, false).fetchItineraries();
		assertEquals(code, ((OrderCardView) waiting.getItems().get(0)).getAirpazCode());
		// Only the third argument differs, and that listing holds nothing.
		assertEquals(0, new OrderListLoader(app, 1, 1, true, false).fetchItineraries().getItems().size());

		DepositApi deposit = new DepositApi();
		// An exact match with no delta; optDouble gives NaN when BalAmount is missing, which fails
		// too.
		assertEquals(185.18, deposit.getBalance(app.getToken(), 42, "USD").optDouble("BalAmount"), 0);
		assertEquals(1, (int) deposit.topUp(app.getToken(), 42, 100, "BCA", "Budi", "123", "USD"));
		// An unknown bank name is refused with 0.
		assertEquals(0, (int) deposit.topUp(app.getToken(), 42, 100, "XXX", "Budi", "123", "USD"));
	}
}
