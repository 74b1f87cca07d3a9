/*
 * Stand-in for the backend's member store: the in-memory state of one Backend (members seeded from
 * members.json, sessions, saved lists, orders), shared by MemberRoutes and BookingRoutes.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {
	/** A member call: the member the token belongs to, and the request. */
	interface Call {
		String handle(JSONObject member, Map<String, String> params) throws Exception;
	}

	private static final Map<Backend, Accounts> ALL = new WeakHashMap<>();
	/** Member id of every guest order. */
	static final int GUEST = 25;

	final JSONObject seed;
	final Map<Integer, JSONObject> members = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private int nextId = 100;

	private Accounts() throws Exception {
		try (InputStream in = Backend.class.getResourceAsStream("members.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray list = seed.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = new JSONObject(list.getJSONObject(i).toString());
			members.put(m.getInt("MmID"), m);
		}
	}

	static synchronized Accounts of(Backend b) throws Exception {
		Accounts a = ALL.get(b);
		if (a == null)
			ALL.put(b, a = new Accounts());
		return a;
	}

	synchronized int newId() {
		return nextId++;
	}

	JSONObject byEmail(String email) throws Exception {
		for (JSONObject m : members.values())
			if (m.getString("MmEmail").equalsIgnoreCase(email))
				return m;
		return null;
	}

	/** A new session of m: the token and the member fields the app keeps. */
	String login(JSONObject m) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, m.getInt("MmID"));
		JSONObject r = new JSONObject().put("token", token).put("isAgent", m.optInt("MmLevel") > 0 ? 1 : 0)
				.put("BalAmount", m.optDouble("BalAmount", 0));
		for (String k : new String[] { "MmID", "MmEmail", "MmTitle", "MmFirstName", "MmLastName", "MmMobile", "MmLevel" })
			r.put(k, m.get(k));
		return r.toString();
	}

	/** The active member whose token and id the request carries, or null. */
	JSONObject member(Map<String, String> p) {
		Integer id = tokens.get(p.get("token"));
		return id != null && id.toString().equals(p.get("id")) ? members.get(id) : null;
	}

	/** Puts a path that answers only the member of a valid token (else the error envelope). */
	static void route(Backend b, String path, Call c) throws Exception {
		Accounts a = of(b);
		b.routes.put(path, p -> {
			JSONObject m = a.member(p);
			return m == null ? Backend.error("INVALID_TOKEN") : c.handle(m, p);
		});
	}
}
