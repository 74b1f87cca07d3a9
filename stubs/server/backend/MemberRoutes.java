/*
 * Stand-in for the backend's member services (login, sign-up and activation, profile, saved
 * contacts and passengers, price alerts), kept in the memory of Accounts.
 */
package backend;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers on the backend's route table that answer member requests from JSON objects
 * kept by Accounts. Login and activation check the stored password, the active flag and the
 * six-digit code. The handlers added through Accounts.route work on the member record passed to
 * them. Saved passengers, customers and price alerts are arrays inside that record, created on
 * first use by list; find and remove match entries by their id as text. Sent fields are copied
 * through the key tables, so a field the request leaves out keeps its old value. Deleting a
 * passenger only marks it Disabled, while customers and alerts are taken out of their arrays.
 */
final class MemberRoutes {
	private static final String OK = "{\"msg\":\"SUCCESS\"}";
	private static final String[][] PROFILE = { { "MmFirstName", "firstname" }, { "MmLastName", "lastname" },
			{ "MmMobile", "mobile" }, { "MmCountry", "country" }, { "MmTitle", "title" }, { "MmLang", "lang" },
			{ "MmCity", "city" }, { "MmNationality", "nationality" }, { "MmTzOffset", "timezone" }, { "MmZone", "zone" } };
	private static final String[][] PASSENGER = { { "DtlCustPsgTitle", "title" }, { "DtlCustPsgGender", "gender" },
			{ "DtlCustPsgFirstName", "firstName" }, { "DtlCustPsgLastName", "lastName" }, { "DtlCustPsgDoB", "dob" },
			{ "DtlCustPsgNationality", "nationality" }, { "DtlCustPsgIDCardNumber", "idCardNumber" },
			{ "DtlCustPsgIDCardExpiryDate", "idCardExpiry" }, { "DtlCustPsgIDCardIssuingCountry", "idCardCountry" },
			{ "DtlCustPsgPassNumber", "passportNumber" }, { "DtlCustPsgPassIssuingCountry", "passportCountry" },
			{ "DtlCustPsgPassExpiryDate", "passportExpiry" }, { "DtlCustPsgLang", "language" } };
	private static final String[][] CUSTOMER = { { "CustTitle", "title" }, { "CustFirstName", "firstName" },
			{ "CustLastName", "lastName" }, { "CustEmail", "email" }, { "CustMobile", "mobile" },
			{ "CustCountry", "country" }, { "CustLang", "language" } };
	private static final String[][] ALERT = { { "From", "from" }, { "To", "to" }, { "Operator", "operator" },
			{ "Currency", "currency" }, { "PriceStart", "startPrice" }, { "PriceEnd", "endPrice" },
			{ "DateStart", "startDate" }, { "DateEnd", "endDate" }, { "Email", "email" } };

	static void register(Backend b) throws Exception {
		Accounts a = Accounts.of(b);
		Random random = new Random();

		b.routes.put("login/authenticate", p -> {
			JSONObject m = a.byEmail(p.getOrDefault("email", ""));
			if (m == null || !m.optBoolean("active") || !m.getString("pass").equals(p.get("pass")))
				return Backend.error("LOGIN_FAILED");
			return a.login(m);
		});
		b.routes.put("member/signupmember", p -> {
			String email = p.getOrDefault("email", "");
			JSONObject m = a.byEmail(email);
			if (m != null && m.optBoolean("active"))
				return Backend.error("EMAIL_EXIST_ACTIVE");
			if (!email.contains("@") || p.getOrDefault("firstName", "").isEmpty())
				return Backend.error("INVALID_DATA");
			if (m == null) {
				int id = a.newId();
				a.members.put(id, m = new JSONObject().put("MmID", id));
			}
			m.put("MmEmail", email).put("MmTitle", p.get("title")).put("MmFirstName", p.get("firstName"))
					.put("MmLastName", p.getOrDefault("lastName", "")).put("MmMobile", p.getOrDefault("mobile", ""))
					.put("MmCountry", p.getOrDefault("country", "")).put("MmNationality", p.getOrDefault("country", ""))
					.put("MmLang", p.getOrDefault("lang", "en")).put("MmCity", "").put("MmTzOffset", "").put("MmZone", "")
					.put("MmLevel", 0).put("active", false).put("code", String.format("%06d", random.nextInt(1000000)));
			// Stands for the e-mail that carries the code.
			System.out.println("backend: verification code for " + email + ": " + m.getString("code"));
			return OK;
		});
		b.routes.put("member/verifycodeapp", p -> {
			String bad = checkCode(a, p);
			return bad != null ? Backend.error(bad) : OK;
		});
		b.routes.put("member/activateaccount", p -> {
			String bad = checkCode(a, p);
			if (bad == null && p.getOrDefault("pass", "").isEmpty())
				bad = "INVALID_PASSWORD";
			if (bad != null)
				return Backend.error(bad);
			JSONObject m = a.byEmail(p.get("email"));
			m.put("pass", p.get("pass")).put("active", true).remove("code");
			return a.login(m);
		});

		Accounts.route(b, "profile/view", (m, p) -> {
			JSONObject r = new JSONObject();
			for (String k : m.keySet())
				if (k.startsWith("Mm"))
					r.put(k, m.get(k).toString());
			return r.toString();
		});
		Accounts.route(b, "profile/edit", (m, p) -> {
			fill(m, PROFILE, p);
			return OK;
		});
		Accounts.route(b, "profile/pass", (m, p) -> {
			if (!m.getString("pass").equals(p.get("oldpass")))
				return Backend.error("OLD_PASSWORD_INVALID");
			if (p.getOrDefault("newpass", "").isEmpty())
				return Backend.error("INVALID_PASSWORD");
			m.put("pass", p.get("newpass"));
			return OK;
		});

		Accounts.route(b, "passenger/list", (m, p) -> list(m, "passengers").toString());
		Accounts.route(b, "passenger/add", (m, p) -> {
			JSONObject r = new JSONObject().put("DtlCustPsgID", a.newId()).put("status", "Enabled")
					.put("CustID", Integer.parseInt(p.getOrDefault("custID", "-1")));
			list(m, "passengers").put(passenger(r, p));
			return new JSONObject().put("DtlCustPsgID", r.get("DtlCustPsgID")).toString();
		});
		Accounts.route(b, "passenger/edit", (m, p) -> {
			JSONObject r = find(m, "passengers", "DtlCustPsgID", p.get("passengerID"));
			if (r == null || !r.getString("status").equals("Enabled"))
				return Backend.error("PASSENGER_NOT_FOUND");
			passenger(r, p);
			return new JSONObject().put("DtlCustPsgID", r.get("DtlCustPsgID")).toString();
		});
		Accounts.route(b, "passenger/delete", (m, p) -> {
			JSONObject r = find(m, "passengers", "DtlCustPsgID", p.get("passengerID"));
			if (r == null || !r.getString("status").equals("Enabled"))
				return Backend.error("PASSENGER_NOT_FOUND");
			r.put("status", "Disabled");
			return OK;
		});

		Accounts.route(b, "customer/list", (m, p) -> list(m, "customers").toString());
		Accounts.route(b, "customer/add", (m, p) -> {
			JSONObject r = new JSONObject().put("CustID", a.newId());
			list(m, "customers").put(fill(r, CUSTOMER, p).put("CustTitle", title(p.get("title"))));
			return new JSONObject().put("CustID", r.get("CustID")).toString();
		});
		Accounts.route(b, "customer/edit", (m, p) -> {
			JSONObject r = find(m, "customers", "CustID", p.get("custID"));
			if (r == null)
				return Backend.error("CUSTOMER_NOT_FOUND");
			fill(r, CUSTOMER, p).put("CustTitle", title(r.getString("CustTitle")));
			return new JSONObject().put("CustID", r.get("CustID")).toString();
		});
		Accounts.route(b, "customer/delete", (m, p) -> remove(m, "customers", "CustID", p.get("custID"))
				? OK : Backend.error("CUSTOMER_NOT_FOUND"));

		Accounts.route(b, "pricealert/get", (m, p) -> list(m, "alerts").toString());
		Accounts.route(b, "pricealert/add", (m, p) -> {
			JSONObject r = new JSONObject().put("PriceAlertID", a.newId());
			list(m, "alerts").put(alert(r, p));
			return new JSONObject().put("PriceAlertID", r.get("PriceAlertID")).toString();
		});
		Accounts.route(b, "pricealert/edit", (m, p) -> {
			JSONObject r = find(m, "alerts", "PriceAlertID", p.get("priceAlertID"));
			if (r == null)
				return Backend.error("PRICEALERT_NOT_FOUND");
			alert(r, p);
			return new JSONObject().put("PriceAlertID", r.get("PriceAlertID")).toString();
		});
		Accounts.route(b, "pricealert/delete", (m, p) -> remove(m, "alerts", "PriceAlertID", p.get("priceAlertID"))
				? OK : Backend.error("PRICEALERT_NOT_FOUND"));
	}

	/** Null when e-mail and code match a pending account, else the error code. */
	private static String checkCode(Accounts a, Map<String, String> p) throws Exception {
		JSONObject m = a.byEmail(p.getOrDefault("email", ""));
		if (m != null && m.optBoolean("active"))
			return "ACCOUNT_ALREADY_ACTIVE";
		return m == null || !m.getString("code").equals(p.get("code")) ? "VERIFY_CODE_INVALID" : null;
	}

	/** Copies the sent fields (keys[i][1]) into r under keys[i][0]. */
	private static JSONObject fill(JSONObject r, String[][] keys, Map<String, String> p) throws Exception {
		for (String[] k : keys)
			if (p.containsKey(k[1]))
				r.put(k[0], p.get(k[1]));
		return r;
	}

	/** A saved passenger as the list returns it: the title as sent, dates yyyy-MM-dd. */
	private static JSONObject passenger(JSONObject r, Map<String, String> p) throws Exception {
		fill(r, PASSENGER, p);
		String t = r.optString("DtlCustPsgTitle");
		r.put("type", t.equals("Child") || t.equals("Infant") ? t : "Adult");
		for (String k : new String[] { "DtlCustPsgDoB", "DtlCustPsgIDCardExpiryDate", "DtlCustPsgPassExpiryDate" })
			r.put(k, date(r.optString(k)));
		return r;
	}

	/** Prices as numbers ("-" or "" is 0), dates as sent (ddMMyyyy). */
	private static JSONObject alert(JSONObject r, Map<String, String> p) throws Exception {
		fill(r, ALERT, p);
		for (String k : new String[] { "PriceStart", "PriceEnd" }) {
			String v = r.optString(k).replaceAll("[^0-9.]", "");
			r.put(k, v.isEmpty() ? 0 : Double.parseDouble(v));
		}
		return r;
	}

	static String title(String t) {
		return t == null ? "" : t.equalsIgnoreCase("MR") ? "Mr" : t.equalsIgnoreCase("MRS") ? "Mrs" : t.equalsIgnoreCase("MS") ? "Ms" : t;
	}

	/** ddMMyyyy as yyyy-MM-dd; "" as 0000-00-00. */
	static String date(String d) {
		return d == null || d.isEmpty() ? "0000-00-00" : d.length() == 8 && d.indexOf('-') < 0
				? d.substring(4) + "-" + d.substring(2, 4) + "-" + d.substring(0, 2) : d;
	}

	static JSONArray list(JSONObject m, String name) throws Exception {
		if (!m.has(name))
			m.put(name, new JSONArray());
		return m.getJSONArray(name);
	}

	private static JSONObject find(JSONObject m, String name, String key, String id) throws Exception {
		JSONArray l = list(m, name);
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).get(key).toString().equals(id))
				return l.getJSONObject(i);
		return null;
	}

	private static boolean remove(JSONObject m, String name, String key, String id) throws Exception {
		JSONArray l = list(m, name);
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).get(key).toString().equals(id)) {
				l.remove(i);
				return true;
			}
		return false;
	}
}
