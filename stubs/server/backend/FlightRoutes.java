/*
 * Stand-in for the backend's flight services (schedule search, live crawl, fare calendar,
 * convenience fees, promos), computed from the request and the flights, fares and promos of
 * data.json.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class FlightRoutes {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
	private static final String[] PAX = { "A", "adult", "C", "child", "I", "infant" };
	private final Backend b;
	private final JSONObject d;

	private FlightRoutes(Backend b) {
		this.b = b;
		this.d = b.data;
	}

	static void register(Backend b) {
		FlightRoutes f = new FlightRoutes(b);
		b.routes.put("searchflight/flight", f::search);
		b.routes.put("livecrawl/dptflight", p -> f.crawl(p, false));
		b.routes.put("livecrawl/rtnflight", p -> f.crawl(p, true));
		b.routes.put("farecalendar/fare", f::calendar);
		b.routes.put("convenient/fee", f::fee);
		b.routes.put("promo/home", f::promoHome);
		b.routes.put("promo/flight", f::promoFlight);
	}

	// ---- paths

	/** {"depart": leg, "return": leg}: the flights of the asked cities on the asked days. */
	private String search(Map<String, String> p) throws Exception {
		String curr = p.get("curr");
		boolean promo = "1".equals(p.get("isPromo"));
		JSONObject r = new JSONObject().put("depart", leg(p.get("from"), p.get("to"), day(p.get("dptDate")), curr, promo));
		if ("round-trip".equals(p.get("tripType")))
			r.put("return", leg(p.get("to"), p.get("from"), day(p.get("rtnDate")), curr, promo));
		return r.toString();
	}

	/** The flights of crawler cn from -> to on dptDate (rtnflight: to -> from on rtnDate) with seats left ("full": weekdays without), priced for the asked passengers. */
	private String crawl(Map<String, String> p, boolean rtn) throws Exception {
		String from = rtn ? p.get("to") : p.get("from"), to = rtn ? p.get("from") : p.get("to"), cn = p.get("cn"), curr = p.get("curr");
		LocalDate date = day(rtn ? p.get("rtnDate") : p.get("dptDate"));
		String key = cn.replace("_", "").toUpperCase(Locale.ROOT) + "-" + from + to + "-" + DAY.format(date) + "-";
		JSONArray recs = new JSONArray(), fares = new JSONArray();
		for (JSONObject s : segments(codes(from), codes(to), date))
			if (cls(s).equals(cn) && !s.optString("full").contains("" + date.getDayOfWeek().getValue())) {
				recs.put(crawlRecord(s, date, curr));
				for (int i = 0; i < PAX.length; i += 2) {
					if (i > 0 && Integer.parseInt(p.getOrDefault(PAX[i + 1], "0")) <= 0)
						continue;
					JSONObject v = new JSONObject().put("insurance", "0").put("class", "Y").put("supplier_id", s.getString("al"));
					String[] f = fare(s, PAX[i], curr);
					v.put("price_" + PAX[i + 1], f[0]).put("tax_" + PAX[i + 1], f[1]).put("fuel_" + PAX[i + 1], "0")
							.put("service_" + PAX[i + 1], "0").put("other_" + PAX[i + 1], "0");
					fares.put(new JSONObject().put("key", key + s.getString("fn") + PAX[i]).put("value", v));
				}
			}
		Object result = recs.length() == 0 ? new JSONArray()
				: new JSONObject().put("flight", new JSONArray().put(new JSONObject().put("key", key).put("value", recs))).put("fare", fares);
		return new JSONObject().put("result", result).toString();
	}

	/** {"fare_cal": {"depart": {ddMMyyyy: cheapest adult fare}, "return": {...}}} for rangeMonth months from the asked month; a leg without fares as []. */
	private String calendar(Map<String, String> p) throws Exception {
		boolean round = "round-trip".equals(p.get("tripType")), onestop = "1".equals(p.get("incOnestop"));
		int months = Integer.parseInt(p.getOrDefault("rangeMonth", "1"));
		String rtn = p.get("rtnDate");
		JSONObject dpt = month(p.get("from"), p.get("to"), day(p.get("dptDate")), months, p.get("curr"), onestop);
		JSONObject ret = round ? month(p.get("to"), p.get("from"), day(rtn == null || rtn.isEmpty() ? p.get("dptDate") : rtn), months, p.get("curr"), onestop)
				: new JSONObject();
		return new JSONObject().put("fare_cal", new JSONObject().put("depart", dpt.length() == 0 ? new JSONArray() : dpt)
				.put("return", ret.length() == 0 ? new JSONArray() : ret)).toString();
	}

	/** {"name-name": {"Currency", "Value"}}: the fee of each airline flying from `from` or to `to`, domestic or international. */
	private String fee(Map<String, String> p) throws Exception {
		String from = p.get("from"), to = p.get("to"), base = d.getString("base");
		boolean intl = !airport(from).getString("country").equals(airport(to).getString("country"));
		JSONObject byValue = new JSONObject();
		List<String> seen = new ArrayList<>();
		JSONArray all = d.getJSONArray("flights");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			String al = s.getString("al");
			if ((s.getString("from").equals(from) || s.getString("to").equals(to)) && !seen.contains(al)) {
				seen.add(al);
				String v = airline(al).getJSONArray("fee").getString(intl ? 1 : 0);
				String names = byValue.optString(v, null);
				byValue.put(v, (names == null ? "" : names + "-") + airline(al).getString("name"));
			}
		}
		JSONObject r = new JSONObject();
		for (String v : keys(byValue))
			r.put(byValue.getString(v), new JSONObject().put("Currency", base).put("Value", v));
		return r.length() == 0 ? "[]" : r.toString();
	}

	/** [{"from", "to", "date", "curr", "total"}]: the promos from airports of the country, at their next flight. */
	private String promoHome(Map<String, String> p) throws Exception {
		JSONArray r = new JSONArray();
		LocalDate today = LocalDate.now();
		for (JSONObject pr : promos(p.get("country"), null)) {
			for (LocalDate day = today.plusDays(1); !day.isAfter(today.plusDays(pr.getInt("days"))); day = day.plusDays(1)) {
				BigDecimal total = promoFare(pr, day, p.get("curr"));
				if (total != null) {
					r.put(new JSONObject().put("from", label(pr.getString("from"))).put("to", label(pr.getString("to")))
							.put("date", day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)))
							.put("curr", p.get("curr")).put("total", total));
					break;
				}
			}
		}
		return r.toString();
	}

	/** {city: [{"from", "to", "total", "airlines", "list": [{"key": ddMMyyyy}]}]} for the promo flights of the month, or []. */
	private String promoFlight(Map<String, String> p) throws Exception {
		String city = p.get("city"), my = p.get("monthYear");
		LocalDate first = LocalDate.of(Integer.parseInt(my.substring(2)), Integer.parseInt(my.substring(0, 2)), 1);
		LocalDate today = LocalDate.now();
		JSONArray items = new JSONArray();
		for (JSONObject pr : promos(p.get("country"), city)) {
			BigDecimal min = null;
			JSONArray list = new JSONArray();
			for (LocalDate day = first; day.getMonthValue() == first.getMonthValue(); day = day.plusDays(1)) {
				BigDecimal total = day.isBefore(today) || day.isAfter(today.plusDays(pr.getInt("days"))) ? null : promoFare(pr, day, p.get("curr"));
				if (total != null) {
					list.put(new JSONObject().put("key", DAY.format(day)));
					min = min == null || total.compareTo(min) < 0 ? total : min;
				}
			}
			if (min != null)
				items.put(new JSONObject().put("from", label(pr.getString("from"))).put("to", label(pr.getString("to")))
						.put("total", min).put("airlines", pr.getString("al")).put("list", list));
		}
		return items.length() == 0 ? "[]" : new JSONObject().put(city, items).toString();
	}

	// ---- search

	/** One leg: its airports, the crawlers per route flying that day, its promo rules and its flights. */
	private JSONObject leg(String from, String to, LocalDate date, String curr, boolean promo) throws Exception {
		List<String> f = codes(from), t = codes(to);
		JSONObject airports = new JSONObject(), route = new JSONObject();
		JSONArray flights = new JSONArray(), rules = new JSONArray();
		for (String c : f)
			airports.put(c, c);
		for (String c : t)
			airports.put(c, c);
		for (JSONObject s : segments(f, t, null)) {
			String key = s.getString("from") + s.getString("to");
			JSONArray entries = route.optJSONArray(key);
			if (entries == null)
				route.put(key, entries = new JSONArray());
			if (!entries.toString().contains("\"" + cls(s) + "\""))
				entries.put(new JSONObject().put("airline", cls(s)).put("activedays", activeDays(key, cls(s))));
		}
		// "unlisted" flights are not in the schedule yet: only the live crawl finds them
		for (JSONObject s : segments(f, t, date)) {
			if (s.optBoolean("unlisted"))
				continue;
			if (s.has("via"))
				airports.put(s.getString("via"), s.getString("via"));
			flights.put(searchRecord(s, null, date, curr));
		}
		for (JSONObject s1 : segments(f, null, date)) {
			if (t.contains(s1.getString("to")) || f.contains(s1.getString("to")) || s1.has("via") || s1.optBoolean("unlisted") || timing(s1.getString("from"), s1.getString("dep"), s1.getString("to"), s1.getString("arr"))[1] > 0)
				continue;
			for (JSONObject s2 : segments(List.of(s1.getString("to")), t, date)) {
				int wait = minutes(s2.getString("dep")) - minutes(s1.getString("arr"));
				if (!s2.has("via") && !s2.optBoolean("unlisted") && wait >= 60 && wait <= 360) {
					airports.put(s1.getString("to"), s1.getString("to"));
					flights.put(searchRecord(s1, s2, date, curr));
				}
			}
		}
		JSONArray all = d.getJSONArray("promos");
		for (int i = 0; promo && i < all.length(); i++)
			if (f.contains(all.getJSONObject(i).getString("from")) && t.contains(all.getJSONObject(i).getString("to")))
				rules.put(rule(all.getJSONObject(i)));
		return new JSONObject().put("airport", airports).put("route", route).put("promo", rules).put("flights", flights);
	}

	/** A search record: Direct or Transit (s2 null, unpriced) or Onestop s1 + s2 (priced per adult). */
	private JSONObject searchRecord(JSONObject s1, JSONObject s2, LocalDate date, String curr) throws Exception {
		JSONObject last = s2 == null ? s1 : s2, r = new JSONObject();
		long[] tm = timing(s1.getString("from"), s1.getString("dep"), last.getString("to"), last.getString("arr"));
		r.put("detail", s2 != null ? "Onestop" : s1.has("via") ? "Transit" : "Direct")
				.put("airlines", airline(s1.getString("al")).getString("name")).put("classname", cls(s1))
				.put("flight_code", s1.getString("fn")).put("duration", duration(tm[0]))
				.put("departure", s1.getString("from")).put("depart_date", DAY.format(date)).put("depart_time", s1.getString("dep"))
				.put("arrival", last.getString("to")).put("arrival_date", DAY.format(date.plusDays(tm[1]))).put("arrival_time", last.getString("arr"));
		transit(r, s1, s2, date);
		r.put("transit_airlines", s2 == null ? "" : airline(s2.getString("al")).getString("name"))
				.put("transit_classname", s2 == null ? "" : cls(s2)).put("transit_flight_code", s2 == null ? "" : s2.getString("fn"))
				.put("free_baggage", s1.getString("bag")).put("currency", curr).put("bap", 0);
		for (String c : new String[] { "price", "tax", "fuel", "service", "other", "insurance" })
			r.put(c, "");
		if (s2 != null) {
			String[] f1 = fare(s1, "A", curr), f2 = fare(s2, "A", curr);
			r.put("price", f1[0]).put("tax", f1[1]).put("fuel", "0").put("service", "0").put("other", "0").put("insurance", "0")
					.put("transit_price", f2[0]).put("transit_tax", f2[1]).put("transit_fuel", "0").put("transit_service", "0")
					.put("transit_other", "0").put("transit_insurance", "0")
					.put("transit_free_baggage", s2.getString("bag")).put("transit_currency", curr);
		}
		return r;
	}

	/** A live-crawl record of one segment, with its adult fare. */
	private JSONObject crawlRecord(JSONObject s, LocalDate date, String curr) throws Exception {
		long[] tm = timing(s.getString("from"), s.getString("dep"), s.getString("to"), s.getString("arr"));
		String[] a = fare(s, "A", curr);
		JSONObject r = new JSONObject().put("airlines", airline(s.getString("al")).getString("name"))
				.put("detail", s.has("via") ? "Transit" : "Direct").put("flight_code", s.getString("fn")).put("transit_flight_code", "")
				.put("duration", duration(tm[0])).put("depart_date1", DAY.format(date)).put("depart_time1", s.getString("dep"))
				.put("arrival_date1", DAY.format(date.plusDays(tm[1]))).put("arrival_time1", s.getString("arr"))
				.put("free_baggage", s.getString("bag")).put("currency", curr)
				.put("price_adult", a[0]).put("tax_adult", a[1]).put("fuel_adult", "0").put("service_adult", "0")
				.put("other_adult", "0").put("insurance", "0");
		transit(r, s, null, date);
		return r;
	}

	/** The transit keys: the stop of a Transit flight or the connection of a one-stop pair, else "". */
	private static void transit(JSONObject r, JSONObject s1, JSONObject s2, LocalDate date) throws Exception {
		boolean via = s2 == null && s1.has("via");
		String at = s2 != null ? s1.getString("to") : via ? s1.getString("via") : "";
		String arr = s2 != null ? s1.getString("arr") : via ? s1.getString("viaArr") : "";
		String dep = s2 != null ? s2.getString("dep") : via ? s1.getString("viaDep") : "";
		String day = at.isEmpty() ? "" : DAY.format(date);
		r.put("transit", at).put("transit_arrival_date", day).put("transit_arrival_time", arr)
				.put("transit_depart_date", day).put("transit_depart_time", dep);
	}

	/** A PromoRule: percent off for the promo's airline on its route, valid from yesterday for its days. */
	private static JSONObject rule(JSONObject pr) throws Exception {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		LocalDate today = LocalDate.now();
		return new JSONObject().put("promoId", pr.getInt("id")).put("cityfrom", pr.getString("from")).put("cityto", pr.getString("to"))
				.put("flightStartPromo", today.minusDays(1).format(f) + " 00:00:00")
				.put("flightEndPromo", today.plusDays(pr.getInt("days")).format(f) + " 23:59:59")
				.put("dptCurr", "").put("rtnCurr", "").put("dptOperator", "").put("rtnOperator", "")
				.put("dptAirlineId", pr.getString("al")).put("rtnAirlineId", pr.getString("al"))
				.put("dptIsPercentage", 1).put("dptValue", pr.getInt("pct")).put("rtnIsPercentage", 1).put("rtnValue", pr.getInt("pct"))
				.put("isConv", 1).put("convValue", 0);
	}

	// ---- fares, calendar, promos

	/** [price, tax] of passenger type A, C or I of a segment, in curr. */
	private String[] fare(JSONObject s, String pax, String curr) throws Exception {
		JSONArray f = s.getJSONObject("fare").getJSONArray(pax);
		String sc = s.optString("curr", d.getString("base"));
		return new String[] { b.convert(f.getDouble(0), sc, curr).toPlainString(), b.convert(f.getDouble(1), sc, curr).toPlainString() };
	}

	private BigDecimal adult(JSONObject s, String curr) throws Exception {
		String[] f = fare(s, "A", curr);
		return new BigDecimal(f[0]).add(new BigDecimal(f[1]));
	}

	/** ddMMyyyy -> cheapest adult fare from -> to, for each day of `months` months from the month of day. */
	private JSONObject month(String from, String to, LocalDate day, int months, String curr, boolean onestop) throws Exception {
		JSONObject r = new JSONObject();
		List<String> f = codes(from), t = codes(to);
		LocalDate first = day.withDayOfMonth(1);
		for (LocalDate x = first; x.isBefore(first.plusMonths(months)); x = x.plusDays(1)) {
			BigDecimal min = null;
			for (JSONObject s : segments(f, t, x))
				min = min(min, adult(s, curr));
			if (onestop)
				for (JSONObject s1 : segments(f, null, x))
					if (!t.contains(s1.getString("to")) && !s1.has("via"))
						for (JSONObject s2 : segments(List.of(s1.getString("to")), t, x)) {
							int wait = minutes(s2.getString("dep")) - minutes(s1.getString("arr"));
							if (!s2.has("via") && wait >= 60 && wait <= 360)
								min = min(min, adult(s1, curr).add(adult(s2, curr)));
						}
			if (min != null)
				r.put(DAY.format(x), min.toPlainString());
		}
		return r;
	}

	private static BigDecimal min(BigDecimal a, BigDecimal b) {
		return a == null || b.compareTo(a) < 0 ? b : a;
	}

	/** The promos from the country's airports (and from city when given). */
	private List<JSONObject> promos(String country, String city) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		JSONArray all = d.getJSONArray("promos");
		for (int i = 0; i < all.length(); i++) {
			JSONObject pr = all.getJSONObject(i);
			if (airport(pr.getString("from")).getString("country").equals(country)
					&& (city == null || pr.getString("from").equals(city)))
				r.add(pr);
		}
		return r;
	}

	/** The cheapest adult fare of the promo's airline on its route that day, less the promo, in curr; null when it does not fly. */
	private BigDecimal promoFare(JSONObject pr, LocalDate day, String curr) throws Exception {
		BigDecimal min = null;
		for (JSONObject s : segments(List.of(pr.getString("from")), List.of(pr.getString("to")), day))
			if (s.getString("al").equals(pr.getString("al")))
				min = min(min, adult(s, curr));
		return min == null ? null
				: min.multiply(BigDecimal.valueOf(100 - pr.getInt("pct"))).divide(BigDecimal.valueOf(100)).setScale(min.scale(), RoundingMode.HALF_UP);
	}

	// ---- data

	/** The flights from one of `from` to one of `to` (any when null) flying on that day (any day when null). */
	private List<JSONObject> segments(List<String> from, List<String> to, LocalDate day) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		JSONArray all = d.getJSONArray("flights");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (from.contains(s.getString("from")) && (to == null || to.contains(s.getString("to")))
					&& (day == null || s.getJSONArray("days").toString().contains("" + day.getDayOfWeek().getValue())))
				r.add(s);
		}
		return r;
	}

	/** Seven 0/1 flags, Monday first: the days crawler cn flies the route key. */
	private String activeDays(String key, String cn) throws Exception {
		char[] r = "0000000".toCharArray();
		JSONArray all = d.getJSONArray("flights");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if ((s.getString("from") + s.getString("to")).equals(key) && cls(s).equals(cn))
				for (int j = 0; j < s.getJSONArray("days").length(); j++)
					r[s.getJSONArray("days").getInt(j) - 1] = '1';
		}
		return new String(r);
	}

	/** {duration minutes, arrival day offset} of a flight leaving `from` at dep and reaching `to` at arr, local times. */
	private long[] timing(String from, String dep, String to, String arr) throws Exception {
		int tz = airport(to).getInt("timezone") - airport(from).getInt("timezone");
		long dur = minutes(arr) - tz * 60 - minutes(dep);
		while (dur <= 0)
			dur += 1440;
		return new long[] { dur, (minutes(dep) + dur + tz * 60) / 1440 };
	}

	private static String duration(long min) {
		return String.format("%d:%02d:00", min / 60, min % 60);
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
	}

	private static LocalDate day(String ddMMyyyy) {
		return LocalDate.parse(ddMMyyyy, DAY);
	}

	/** Airport codes joined without separator, e.g. "CGKHLP". */
	private static List<String> codes(String joined) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i + 3 <= joined.length(); i += 3)
			r.add(joined.substring(i, i + 3));
		return r;
	}

	private static List<String> keys(JSONObject o) {
		List<String> r = new ArrayList<>();
		o.keys().forEachRemaining(r::add);
		return r;
	}

	private String label(String code) throws Exception {
		return airport(code).getString("cityname") + " - " + code;
	}

	private JSONObject airport(String code) throws Exception {
		return d.getJSONObject("airports").getJSONObject(code);
	}

	private JSONObject airline(String id) throws Exception {
		return d.getJSONObject("airlines").getJSONObject(id);
	}

	private String cls(JSONObject s) throws Exception {
		return airline(s.getString("al")).getString("class");
	}
}
