/*
 * Stand-in for the backend's reference-data services (version, airlines, airports, popular cities,
 * currencies and rates, deposit methods, mini note), answered from data.json and the request.
 */
package backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers that answer reference requests from the parsed data in b.data, mostly by
 * reshaping it. config/version works on a copy of the stored object, so the backend.androidmin
 * system property can set androidmin in each response. cityTabs groups popular cities into one tab
 * per country name, adding the requested country's cities in its first pass, and acCity filters
 * the English labels it builds. deposit keeps the methods that list the currency and converts
 * their amounts from the base currency.
 */
final class ReferenceRoutes {
	static void register(Backend b) {
		JSONObject d = b.data;
		b.routes.put("config/version", p -> {
			JSONObject v = new JSONObject(d.getJSONObject("version").toString());
			String min = System.getProperty("backend.androidmin");
			if (min != null)
				v.put("androidmin", Integer.parseInt(min));
			return v.toString();
		});
		b.routes.put("config/airline", p -> {
			JSONObject r = new JSONObject(), all = d.getJSONObject("airlines");
			for (Iterator<String> it = all.keys(); it.hasNext();) {
				JSONObject a = all.getJSONObject(it.next());
				r.put(a.getString("name"), a.getString("fields"));
			}
			return r.toString();
		});
		b.routes.put("airline/info", p -> {
			JSONObject r = new JSONObject(), all = d.getJSONObject("airlines");
			for (Iterator<String> it = all.keys(); it.hasNext();) {
				String id = it.next();
				JSONObject a = all.getJSONObject(id);
				r.put(id, new JSONObject().put("AirlinesName", a.getString("name")).put("ClassName", a.getString("class"))
						.put("UiName", a.getString("ui")));
			}
			return r.toString();
		});
		b.routes.put("city/info", p -> d.getJSONObject("airports").toString());
		b.routes.put("city/tabs", p -> cityTabs(d, p.get("country"), p.get("lang")));
		b.routes.put("city/accity", p -> acCity(d, p.get("character")));
		b.routes.put("currency/rates", p -> new JSONObject().put("base", d.getString("base"))
				.put("currencies", d.getJSONArray("currencies")).toString());
		b.routes.put("config/deposit", p -> deposit(b, p.get("curr")));
		b.routes.put("mininote/get", p -> d.getJSONObject("mininote").toString());
	}

	/** {"popular": {tab: {code: {"CityName": label}}}}: one tab per country of the country's popular cities, its own first. */
	private static String cityTabs(JSONObject d, String country, String lang) throws Exception {
		JSONArray codes = d.getJSONObject("popular").optJSONArray(country == null ? "" : country);
		if (codes == null)
			codes = d.getJSONObject("cities").names();
		JSONObject airports = d.getJSONObject("airports"), tabs = new JSONObject();
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < codes.length(); i++) {
				String code = codes.getString(i);
				JSONArray aps = d.getJSONObject("cities").getJSONArray(code);
				JSONObject first = airports.getJSONObject(aps.getString(0));
				String cc = first.getString("country");
				if (cc.equals(country) != (pass == 0))
					continue;
				JSONObject names = d.getJSONObject("countries").getJSONObject(cc);
				String tab = names.optString(lang == null ? "" : lang, names.getString("en"));
				String city = "zh".equals(lang) ? first.getString("ZH") : first.getString("cityname");
				JSONObject t = tabs.optJSONObject(tab);
				if (t == null)
					tabs.put(tab, t = new JSONObject());
				if (aps.length() > 1)
					t.put(code, new JSONObject().put("CityName", city + " - " + join(aps) + " - " + code));
				for (int j = 0; j < aps.length(); j++)
					t.put(aps.getString(j), new JSONObject().put("CityName", city + " - " + aps.getString(j)));
			}
		return new JSONObject().put("popular", tabs).toString();
	}

	/** The labels of every tab's cities whose label starts with the letter or holds it as an airport code. */
	private static String acCity(JSONObject d, String letter) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject tabs = new JSONObject(cityTabs(d, null, "en")).getJSONObject("popular");
		for (java.util.Iterator<String> t = tabs.keys(); t.hasNext();) {
			JSONObject cities = tabs.getJSONObject(t.next());
			for (java.util.Iterator<String> c = cities.keys(); c.hasNext();) {
				String label = cities.getJSONObject(c.next()).getString("CityName");
				if (label.toUpperCase().startsWith(letter) || label.contains(" " + letter) || label.contains("|" + letter))
					out.put(label);
			}
		}
		return out.toString();
	}

	/** {"config": [methods taking this currency, amounts converted from the base currency, with their banks]}. */
	private static String deposit(Backend b, String curr) throws Exception {
		JSONObject d = b.data;
		String base = d.getString("base");
		JSONArray config = new JSONArray(), methods = d.getJSONArray("deposit");
		for (int i = 0; i < methods.length(); i++) {
			JSONObject m = methods.getJSONObject(i);
			if (!m.getJSONArray("curr").toString().contains("\"" + curr + "\""))
				continue;
			JSONArray banks = new JSONArray();
			for (int j = 0; j < m.getJSONArray("bank").length(); j++) {
				String code = m.getJSONArray("bank").getString(j);
				banks.put(new JSONObject(d.getJSONObject("banks").getJSONObject(code).toString()).put("code", code));
			}
			config.put(new JSONObject().put("method", m.getString("method"))
					.put("adminfee", b.convert(m.getInt("adminfee"), base, curr).intValue())
					.put("minamountagent", b.convert(m.getInt("minagent"), base, curr).intValue())
					.put("minamountsubagent", b.convert(m.getInt("minsubagent"), base, curr).intValue())
					.put("bank", banks));
		}
		return new JSONObject().put("config", config).toString();
	}

	private static String join(JSONArray a) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			s.append(i > 0 ? " | " : "").append(a.getString(i));
		return s.toString();
	}
}
