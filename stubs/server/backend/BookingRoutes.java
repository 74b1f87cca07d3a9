/*
 * Stand-in for the backend's booking services (booking options, orders, booking detail, hold,
 * itinerary e-mail, order list, deposit) and for the payment page, which always stays unpaid.
 * Orders are built from what the booking request carries and kept in the memory of Accounts.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class BookingRoutes {
	private static final String OK = "{\"msg\":\"SUCCESS\"}";
	/** Per passenger type: request key prefix, "type" value, count parameter. */
	private static final String[][] PAX = { { "a", "Adult", "adult" }, { "c", "Child", "child" }, { "i", "Infant", "infant" } };
	/** Passenger field in the order, request list key after the prefix. */
	private static final String[][] PAX_KEYS = { { "firstname", "Firstname" }, { "lastname", "Lastname" }, { "dob", "Dob" },
			{ "nationality", "Nationality" }, { "idcardno", "IdCard" }, { "idcardcountry", "IdCardCountry" },
			{ "idcardexp", "IdCardExp" }, { "passno", "PassportNo" }, { "passcountry", "PassportCountry" },
			{ "passexp", "PassportExp" }, { "gender", "Gender" }, { "title", "Title" } };
	private final Backend b;
	private final Accounts a;
	private final Random random = new Random();

	private BookingRoutes(Backend b) throws Exception {
		this.b = b;
		this.a = Accounts.of(b);
	}

	static void register(Backend b) throws Exception {
		BookingRoutes r = new BookingRoutes(b);
		b.routes.put("booking/prepare", r::prepare);
		b.routes.put("booking/order", r::order);
		b.routes.put("booking/detail", p -> {
			Object o = r.owned(p);
			return o instanceof String ? (String) o : r.detail((JSONObject) o);
		});
		b.routes.put("booking/email", r::email);
		b.routes.put("payment/page", r::payPage);
		Accounts.route(b, "hold/hold", r::hold);
		Accounts.route(b, "orders/ordlist", r::orderList);
		Accounts.route(b, "deposit/balance", (m, p) -> r.balance(m, p.get("curr")).toString());
		Accounts.route(b, "deposit/topup", r::topUp);
	}

	// ---- booking

	/** {"zone", "baggageOption", "customerList", "passengerList"} for the flights of dpt (and rtn). */
	private String prepare(Map<String, String> p) throws Exception {
		String curr = p.get("curr"), rtn = p.getOrDefault("rtn", "");
		JSONObject zone = new JSONObject().put("dpt", new JSONArray().put(zone(p.get("dpt"))));
		JSONArray bags = new JSONArray();
		baggage(bags, p.get("dpt"), "depart", curr);
		if (!rtn.isEmpty()) {
			zone.put("rtn", new JSONArray().put(zone(rtn)));
			baggage(bags, rtn, "return", curr);
		}
		JSONObject r = new JSONObject().put("zone", zone).put("baggageOption", bags);
		JSONObject m = a.members.get(Integer.parseInt(p.getOrDefault("id", "-1")));
		if (m != null && m.optBoolean("active")) {
			JSONArray pax = new JSONArray(), all = MemberRoutes.list(m, "passengers");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getString("status").equals("Enabled"))
					pax.put(all.getJSONObject(i));
			r.put("customerList", MemberRoutes.list(m, "customers")).put("passengerList", pax);
		}
		return r.toString();
	}

	/** Stores the order under a new booking code: {"RcvCode"}. Guests (id -1) order as member 25. */
	private String order(Map<String, String> p) throws Exception {
		String curr = p.get("curr"), rtn = p.getOrDefault("rtn", "");
		int[] n = new int[3];
		JSONArray passengers = new JSONArray();
		for (int t = 0; t < 3; t++) {
			n[t] = Integer.parseInt(p.getOrDefault(PAX[t][2], "0"));
			JSONArray[] v = new JSONArray[PAX_KEYS.length];
			for (int k = 0; k < v.length; k++)
				v[k] = new JSONArray(p.getOrDefault(PAX[t][0] + PAX_KEYS[k][1], "[]"));
			if (v[0].length() != n[t])
				return Backend.error("INVALID_PASSENGER");
			for (int i = 0; i < n[t]; i++) {
				JSONObject o = new JSONObject().put("type", PAX[t][1]);
				for (int k = 0; k < v.length; k++)
					o.put(PAX_KEYS[k][0], v[k].optString(i));
				for (String k : new String[] { "dob", "idcardexp", "passexp" })
					o.put(k, MemberRoutes.date(o.getString(k)));
				String title = MemberRoutes.title(o.getString("title")), male = "Male";
				if (t == 0)
					o.put("title", title).put("gender", title.equals("Mr") ? male : "Female");
				else
					o.put("title", o.getString("gender").equals(male) ? "Mstr" : "Miss");
				passengers.put(o);
			}
		}
		if (n[0] < 1 || p.getOrDefault("cntEmail", "").isEmpty() || p.getOrDefault("dpt", "").isEmpty())
			return Backend.error("INVALID_ORDER");

		String code;
		do {
			code = "AP";
			for (int i = 0; i < 6; i++)
				code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
		} while (a.orders.containsKey(code));
		int id = Integer.parseInt(p.getOrDefault("id", "-1"));
		JSONArray flights = new JSONArray(), prices = new JSONArray();
		JSONObject baggage = new JSONObject();
		// fare, tax, baggage, convenience, promo
		double[] sum = new double[5];
		boolean transit = false;
		for (String dir : rtn.isEmpty() ? new String[] { "dpt" } : new String[] { "dpt", "rtn" }) {
			String[] s = p.get(dir).split("\\|", -1);
			boolean intl = zone(p.get(dir)).equals("int");
			transit |= !s[3].isEmpty();
			JSONObject f = new JSONObject().put("airline", s[4]).put("flightcode", s[5]).put("status", "confirm")
					.put("bookcode", code.substring(2) + flights.length()).put("expiretime", 0)
					.put("departtime", time(s[6], s[7])).put("arrivetime", s[3].isEmpty() ? time(s[8], s[9]) : time(s[14], s[15]))
					.put("departterminal", "").put("arriveterminal", "")
					.put("fromCode", s[1]).put("toCode", s[2]).put("fromName", airportName(s[1])).put("toName", airportName(s[2]));
			if (!s[3].isEmpty())
				f.put("transit", new JSONObject().put("from", s[3]).put("fromName", airportName(s[3]))
						.put("flightcode", s[11].isEmpty() ? s[5] : s[11]).put("airline", s[10].isEmpty() ? s[4] : s[10])
						.put("departtime", time(s[12], s[13])).put("arrivetime", time(s[8], s[9])));
			flights.put(f);

			// Per passenger of each type: the fares the request carries (first and second leg), and
			// for adults and children the percent off of the route's promo, as searched by a non-agent (isAgent 0);
			// a one-stop pair gets none, as in the search.
			JSONObject price = new JSONObject(), promo = "0".equals(p.get("isAgent")) && !s[0].equals("onestop") ? promo(s[1], s[2], s[5]) : null;
			for (int t = 0; t < 3; t++)
				if (n[t] > 0) {
					String key = dir + PAX[t][1] + "Fare";
					double[] f0 = fare(p.get(key), curr), f1 = fare(p.get(key + "Stop"), curr);
					price.put(PAX[t][2], new JSONObject().put("fare", f0[0] + f1[0]).put("tax", f0[1] + f1[1]));
					sum[0] += n[t] * (f0[0] + f1[0]);
					sum[1] += n[t] * (f0[1] + f1[1]);
					if (promo != null && t < 2)
						sum[4] += n[t] * BigDecimal.valueOf((f0[0] + f0[1] + f1[0] + f1[1]) * promo.getInt("pct") / 100)
								.setScale(b.currency(curr).getInt("decimals"), RoundingMode.CEILING).doubleValue();
				}
			// The airlines' fee per adult and child, unless the fare includes it, less its promo; a
			// one-stop pair gets none, as the app's summary shows.
			double conv = "0".equals(p.get(dir + "IsConv")) || s[0].equals("onestop") ? 0 : fee(s[4], intl, curr) + (s[11].isEmpty() ? 0 : fee(s[10], intl, curr));
			double off = num(p.get(dir + "ConvVal"));
			conv = Math.max(0, conv - ("1".equals(p.get(dir + "ConvIsPercent")) ? conv * off / 100 : off));
			prices.put(price.put("convenience", conv));
			sum[3] += conv * (n[0] + n[1]);

			// One entry per adult and child: cells "code#weight#price#currency#description#".
			JSONArray bags = new JSONArray();
			for (int t = 0; t < 2; t++) {
				JSONArray cells = new JSONArray(p.getOrDefault(PAX[t][0] + (dir.equals("dpt") ? "BaggageDpt" : "BaggageRtn"), "[]"));
				for (int i = 0; i < n[t]; i++) {
					String val = "0";
					double paid = 0;
					JSONArray c = cells.optJSONArray(i);
					for (int j = 0; c != null && j < c.length(); j++) {
						String[] cell = c.optString(j).split("#");
						if (cell.length > 2) {
							val = val.equals("0") ? cell[1] : val;
							paid += num(cell[2]);
						}
					}
					bags.put(new JSONObject().put("val", val).put("price", paid));
					sum[2] += paid;
				}
			}
			baggage.put(s[5], bags);
		}
		JSONObject total = new JSONObject().put("fare", sum[0]).put("tax", sum[1]).put("fuel", 0).put("insurance", 0)
				.put("service", 0).put("other", 0).put("baggage", sum[2]).put("convenience", sum[3]);
		JSONObject contact = new JSONObject().put("title", MemberRoutes.title(p.get("cntTitle")))
				.put("firstname", p.getOrDefault("cntFirstname", "")).put("lastname", p.getOrDefault("cntLastname", ""))
				.put("mobile", p.getOrDefault("cntMobilePhone", "")).put("email", p.get("cntEmail"))
				.put("country", p.getOrDefault("cntCountry", ""));
		JSONObject m = a.members.get(id);
		a.orders.put(code, new JSONObject().put("code", code)
				.put("status", new JSONObject().put("RcvStatus", "booked").put("bookstatus", "needPayment"))
				.put("bookhold", true).put("Failed", false).put("adult", n[0]).put("child", n[1]).put("infant", n[2])
				.put("MmID", m != null && m.optBoolean("active") ? id : Accounts.GUEST).put("contact", contact).put("passenger", passengers)
				.put("order", new JSONObject().put("curr", curr).put("isoldformat", false).put("hastransit", transit)
						.put("promovalue", sum[4]).put("total", total).put("flight", flights).put("price", prices).put("baggage", baggage))
				.put("emails", new JSONArray()));
		return new JSONObject().put("RcvCode", code).toString();
	}

	/** The order for its owner (valid token and id) or for its contact's e-mail (the app checks the owner); else an error text. */
	private Object owned(Map<String, String> p) throws Exception {
		JSONObject o = a.orders.get(p.get("code"));
		boolean guest = p.getOrDefault("id", "-1").equals("-1");
		JSONObject m = guest ? null : a.member(p);
		if (m == null && !guest)
			return Backend.error("INVALID_TOKEN");
		if (o != null && (m != null && o.getInt("MmID") == m.getInt("MmID")
				|| o.getJSONObject("contact").getString("email").equalsIgnoreCase(p.getOrDefault("email", ""))))
			return o;
		return Backend.error("BOOKING_NOT_FOUND");
	}

	private String detail(JSONObject o) throws Exception {
		JSONObject r = new JSONObject(o.toString());
		r.remove("emails");
		return r.put("payurl", b.baseUrl() + "payment/page?code=" + o.getString("code")).toString();
	}

	/** Records the send of the itinerary ("complete" or "checkin") to actionvalue. */
	private String email(Map<String, String> p) throws Exception {
		Object o = owned(p);
		if (o instanceof String)
			return (String) o;
		String to = p.getOrDefault("actionvalue", "");
		if (!to.contains("@"))
			return Backend.error("INVALID_EMAIL");
		((JSONObject) o).getJSONArray("emails").put(new JSONObject().put("to", to).put("action", p.get("action")));
		System.out.println("backend: itinerary " + p.get("code") + " (" + p.get("action") + ") sent to " + to);
		return OK;
	}

	/** The pay page of an order: the amount, which stays unpaid. */
	private String payPage(Map<String, String> p) throws Exception {
		JSONObject o = a.orders.get(p.get("code"));
		if (o == null)
			return "<html><body><p>Unknown booking</p></body></html>";
		JSONObject ord = o.getJSONObject("order");
		return "<html><body><h1>Payment " + o.getString("code") + "</h1><p>Amount due: " + ord.getString("curr") + " "
				+ amount(o).toPlainString() + "</p><p>Status: unpaid</p></body></html>";
	}

	private String hold(JSONObject m, Map<String, String> p) throws Exception {
		JSONObject o = a.orders.get(p.get("code"));
		if (o == null || o.getInt("MmID") != m.getInt("MmID"))
			return Backend.error("BOOKING_NOT_FOUND");
		o.getJSONObject("status").put("RcvStatus", "hold");
		return new JSONObject().put("status", "hold").put("code", o.getString("code")).toString();
	}

	/** {"RcvList": [...]}: one page (offset, rows_per_page) of the member's orders of a status, newest first. */
	private String orderList(JSONObject m, Map<String, String> p) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject o : a.orders.values())
			if (o.getInt("MmID") == m.getInt("MmID") && category(o).equals(p.get("status")))
				mine.add(o);
		Collections.reverse(mine);
		int from = Integer.parseInt(p.getOrDefault("offset", "0")), rows = Integer.parseInt(p.getOrDefault("rows_per_page", "20"));
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, from); i < mine.size() && i < from + rows; i++) {
			JSONObject o = mine.get(i);
			JSONArray fl = o.getJSONObject("order").getJSONArray("flight");
			JSONObject leg = new JSONObject().put("OrdStatus", fl.getJSONObject(0).getString("status"))
					.put("OrdSellValue", amount(o).doubleValue());
			for (int k = 0; k < fl.length(); k++) {
				JSONObject f = fl.getJSONObject(k), tr = f.optJSONObject("transit");
				String d = k == 0 ? "Dpt" : "Rtn";
				leg.put(d + "Flight", new JSONObject().put("ProOpID", f.getString("airline")).put("ProCode", f.getString("flightcode"))
						.put("ProFrom", f.getString("fromCode")).put("ProTo", f.getString("toCode")).put("ProTransit", tr == null ? "" : tr.getString("from")))
						.put("Ord" + d + "DprDateTime", f.getString("departtime")).put("Ord" + d + "ArrDateTime", (tr == null ? f : tr).getString("arrivetime"));
				// The order's times at the transit stop: the first leg's arrival, the second leg's departure.
				if (tr != null)
					leg.put(d + "TrsFlight", new JSONObject().put("ProOpID", tr.getString("airline")).put("ProCode", tr.getString("flightcode")))
							.put("Ord" + d + "TrsArrDateTime", f.getString("arrivetime")).put("Ord" + d + "TrsDprDateTime", tr.getString("departtime"));
			}
			list.put(new JSONObject().put("RcvCode", o.getString("code")).put("RcvCurr", o.getJSONObject("order").getString("curr"))
					.put("FlightDetails", new JSONArray().put(leg)).put("PsgList", o.getJSONArray("passenger")));
		}
		return new JSONObject().put("RcvList", list).toString();
	}

	// ---- deposit

	private JSONObject balance(JSONObject m, String curr) throws Exception {
		return new JSONObject().put("BalAmount", b.convert(m.optDouble("BalAmount", 0), b.data.getString("base"), curr).doubleValue())
				.put("BalCurr", curr);
	}

	/** Records the top-up (pending until the transfer arrives) and answers the balance. */
	private String topUp(JSONObject m, Map<String, String> p) throws Exception {
		if (m.optInt("MmLevel") == 0)
			return Backend.error("NOT_AGENT");
		if (num(p.get("amount")) <= 0 || !b.data.getJSONObject("banks").has(p.getOrDefault("bank", "")))
			return Backend.error("INVALID_TOPUP");
		MemberRoutes.list(m, "topups").put(new JSONObject().put("amount", num(p.get("amount"))).put("curr", p.get("curr"))
				.put("bank", p.get("bank")).put("accname", p.get("accname")).put("accno", p.get("accno")).put("status", "pending"));
		return balance(m, p.get("curr")).put("msg", "SUCCESS").toString();
	}

	// ---- helpers

	/** "waiting", "confirm", "complete" or "cancel", the order-list tab of an order. */
	private static String category(JSONObject o) throws Exception {
		String s = o.getJSONObject("status").getString("bookstatus");
		return s.equals("needPayment") ? "waiting" : s.equals("confirm") || s.equals("issued") ? "confirm" : s.equals("bookdone") ? "complete" : "cancel";
	}

	/** Sum of the order's total components, less its promo value. */
	private static BigDecimal amount(JSONObject o) throws Exception {
		JSONObject ord = o.getJSONObject("order"), t = ord.getJSONObject("total");
		BigDecimal r = BigDecimal.valueOf(-ord.optDouble("promovalue", 0));
		for (String k : t.keySet())
			r = r.add(BigDecimal.valueOf(t.getDouble(k)));
		return r.stripTrailingZeros();
	}

	/** "dom" when both ends of a summary are airports of one country, else "int". */
	private String zone(String summary) throws Exception {
		String[] s = summary.split("\\|", -1);
		return airport(s[1]).optString("country").equals(airport(s[2]).optString("country")) ? "dom" : "int";
	}

	/** Baggage options of each segment of a summary: priced ones of members.json, else the free allowance. */
	private void baggage(JSONArray into, String summary, String type, String curr) throws Exception {
		String[] s = summary.split("\\|", -1);
		boolean two = !s[11].isEmpty();
		for (int seg = 0; seg < (two ? 2 : 1); seg++) {
			String al = airlineCode(s[seg == 0 ? 4 : 10]), fn = s[seg == 0 ? 5 : 11];
			String route = seg == 0 ? s[1] + (two ? s[3] : s[2]) : s[3] + s[2];
			JSONObject o = new JSONObject().put("type", seg == 0 ? type : type + "Stop").put("key", route + "#" + fn);
			JSONArray opts = a.seed.getJSONObject("baggage").optJSONArray(al);
			if (opts != null) {
				JSONArray r = new JSONArray();
				for (int i = 0; i < opts.length(); i++) {
					JSONArray op = opts.getJSONArray(i);
					r.put(new JSONObject().put("Description", op.getString(0)).put("CrawlCurr", b.data.getString("base")).put("SellCurr", curr)
							.put("CrawlValue", op.getDouble(1)).put("SellValue", b.convert(op.getDouble(1), b.data.getString("base"), curr).doubleValue()));
				}
				into.put(o.put("result", r));
			} else {
				JSONArray all = b.data.getJSONArray("flights");
				for (int i = 0; i < all.length(); i++)
					if (all.getJSONObject(i).getString("fn").equals(fn) && all.getJSONObject(i).getInt("bag") > 0)
						into.put(o.put("result", all.getJSONObject(i).getString("bag")));
			}
		}
	}

	/** The convenience fee of an airline, domestic or international, per passenger, in curr. */
	private double fee(String airline, boolean intl, String curr) throws Exception {
		JSONObject al = b.data.getJSONObject("airlines").optJSONObject(airlineCode(airline));
		if (al == null)
			return 0;
		return b.convert(al.getJSONArray("fee").getDouble(intl ? 1 : 0), b.data.getString("base"), curr).doubleValue();
	}

	/** {base, tax} of a fare key "type|rule|currency|base#tax#", in curr; zeros for "". */
	private double[] fare(String key, String curr) throws Exception {
		String[] f = key == null ? new String[0] : key.split("\\|");
		if (f.length < 4)
			return new double[2];
		String[] v = f[3].split("#");
		String from = f[2].isEmpty() ? curr : f[2];
		return new double[] { b.convert(num(v[0]), from, curr).doubleValue(), b.convert(v.length > 1 ? num(v[1]) : 0, from, curr).doubleValue() };
	}

	private String airlineCode(String nameOrCode) throws Exception {
		JSONObject all = b.data.getJSONObject("airlines");
		for (String k : all.keySet())
			if (k.equals(nameOrCode) || all.getJSONObject(k).getString("name").equals(nameOrCode))
				return k;
		return nameOrCode;
	}

	/** The promo of data.json for a route and the airline of a flight code, or null. */
	private JSONObject promo(String from, String to, String flightCode) throws Exception {
		JSONArray all = b.data.getJSONArray("promos");
		for (int i = 0; i < all.length(); i++) {
			JSONObject pr = all.getJSONObject(i);
			if (pr.getString("from").equals(from) && pr.getString("to").equals(to) && flightCode.contains(pr.getString("al")))
				return pr;
		}
		return null;
	}

	private JSONObject airport(String code) throws Exception {
		JSONObject r = b.data.getJSONObject("airports").optJSONObject(code);
		return r == null ? new JSONObject() : r;
	}

	private String airportName(String code) throws Exception {
		return airport(code).optString("shortname", code);
	}

	/** ddMMyyyy and HHmm as "yyyy-MM-dd HH:mm:ss"; "" when no date. */
	private static String time(String d, String t) {
		if (d.length() != 8)
			return "";
		String hm = t.length() == 4 ? t.substring(0, 2) + ":" + t.substring(2) : "00:00";
		return d.substring(4) + "-" + d.substring(2, 4) + "-" + d.substring(0, 2) + " " + hm + ":00";
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
