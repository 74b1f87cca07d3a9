/*
 * Holds the app-wide state of the process. At start it reads the bundled country list; initialize
 * then restores the saved session, currency choice and rate list from the setting table. login
 * replaces the session from a server reply, saves it and starts the profile task. getRate converts
 * between any two listed currencies by their ratios to the base, and airline rows are fetched
 * lazily and cached by name for the life of the process.
 */
package com.alsavo.airpaz.common;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.database.AirlineTable;
import com.alsavo.airpaz.database.AirpazDatabase;
import com.alsavo.airpaz.database.SettingTable;
import com.google.android.gms.analytics.HitBuilders;
import com.parse.ParseInstallation;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the session, the currencies and rates, the country list and the airline
 * rows. The session and the chosen currency are kept in tbsetting.
 */
public class Airdata extends Application {

	String email;
	/**
	 * Stays -1 until a saved session or a login reply supplies an id; isLoggedIn needs it above 0.
	 */
	Integer userId = -1;
	private String token, fullName, rateDate;
	/** 0 for a member, 1 for an agent, 2 for a sub-agent. */
	private int level;
	private double balance;
	/**
	 * profileStarted stops initialize from starting a second profile task once one has run in this
	 * process.
	 */
	private boolean sessionActive, profileStarted;
	/**
	 * It is volatile so that isBusy, which is not synchronized, sees the changes setRatesJson
	 * makes from other threads.
	 */
	private volatile boolean busy;

	private String currencyCode = "IDR";
	private List<String> currencyCodes = new ArrayList<String>();
	private Map<String, Currency> currencies = new LinkedHashMap<String, Currency>();
	/** Units of each currency per unit of the base currency. */
	private JSONObject rates = new JSONObject();
	private String baseCurrency;

	private List<CityInfo> countries = new ArrayList<CityInfo>();
	private List<String> countryCodes = new ArrayList<String>();
	private List<String> countryNames = new ArrayList<String>();
	private CityInfo country;

	private Map<String, FareRule> airlines = new HashMap<String, FareRule>();

	@Override
	public void onCreate() {
		super.onCreate();
		AirpazDatabase.getInstance(this);
		loadCountries();
	}

	/**
	 * Reads the country list shipped in res/raw/countries.json. The device's country is the
	 * user's country when it is listed, Indonesia otherwise.
	 */
	private void loadCountries() {
		InputStream in = getResources().openRawResource(R.raw.countries);
		try {
			// The \A delimiter makes the Scanner return the whole stream as one token, which is
			// the file's full text.
			JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				// Each entry needs code, name and dial. A missing key throws and ends the loop,
				// but the countries read so far are kept.
				CityInfo info = new CityInfo(o.getString("code"), o.getString("name"), o.getInt("dial"));
				countries.add(info);
				countryCodes.add(info.getCode());
				countryNames.add(info.getName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For a device locale of "en_SG", getCountry gives "SG". If the list has no SG entry the
		// index is -1 and the "ID" entry is used, so the list must contain "ID" or get(-1) throws.
		int index = countryCodes.indexOf(Locale.getDefault().getCountry());
		country = countries.get(index >= 0 ? index : countryCodes.indexOf("ID"));
	}

	/**
	 * Loads the session, the chosen currency and the stored rates from tbsetting. Opening the
	 * setting table also opens the database for the static BaseTable calls.
	 */
	public synchronized void initialize(Context context) {
		SettingTable settings = new SettingTable(this);
		// Any key may be absent, as on a first launch. A null leaves the defaults: guest id -1,
		// level 0 and the current currency.
		token = settings.getSetting("Token");
		String value = settings.getSetting("Mmid");
		userId = value == null ? -1 : Integer.valueOf(value);
		email = settings.getSetting("Email");
		fullName = settings.getSetting("Fullname");
		value = settings.getSetting("Level");
		level = value == null ? 0 : Integer.parseInt(value);
		value = settings.getSetting("Currency");
		if (value != null) {
			currencyCode = value;
		}
		// The saved list is read only while no rates are loaded, so a fresher list already given
		// to setRatesJson is not overwritten by the stored one.
		if (currencies.isEmpty()) {
			setRatesJson(settings.getSetting("Ratelist"));
		}
		// Through this path the profile task runs at most once per process, and only for a session
		// with both a token and an id.
		if (isLoggedIn() && !profileStarted) {
			startProfileTask();
		}
	}

	/**
	 * Keeps the session of a login response {"token", "MmID", "MmEmail", "MmFirstName",
	 * "MmLastName", "MmLevel", "BalAmount"}. False for no response or one without a session.
	 */
	public synchronized boolean login(JSONObject response) {
		if (response == null) {
			return false;
		}
		// A missing token gives null and a missing id gives -1, which isLoggedIn rejects. The
		// fields are overwritten before that check, so a rejected reply still replaces the
		// in-memory session.
		token = response.optString("token", null);
		userId = response.optInt("MmID", -1);
		email = response.optString("MmEmail");
		fullName = (response.optString("MmFirstName") + " " + response.optString("MmLastName")).trim();
		level = response.optInt("MmLevel", 0);
		balance = response.optDouble("BalAmount", 0);
		if (!isLoggedIn()) {
			return false;
		}
		// Only a valid session reaches the setting table, so a rejected login never overwrites the
		// saved one.
		SettingTable settings = new SettingTable(this);
		settings.saveSettingWithFlag("Token", token, false);
		settings.saveSettingWithFlag("Mmid", userId + "", false);
		settings.saveSettingWithFlag("Email", email, false);
		settings.saveSettingWithFlag("Fullname", fullName, false);
		settings.saveSettingWithFlag("Level", level + "", false);
		settings.saveSettingWithFlag("Balance", balance + "", false);
		startProfileTask();
		return true;
	}

	private void startProfileTask() {
		profileStarted = true;
		new UserProfileTask(this).execute();
	}

	public boolean isLoggedIn() {
		// A token with id -1 or 0, or an id with no token, counts as a guest.
		return token != null && userId > 0;
	}

	/** The member id, -1 for a guest (getUserId is the platform's name for the device user). */
	public Integer getMemberId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isAgent() {
		return level > 0;
	}

	public boolean isLevelTwo() {
		return level == 2;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setSessionActive(boolean active) {
		sessionActive = active;
	}

	/** True while the rate list is being read, when the currency must not change. */
	public boolean isBusy() {
		return busy;
	}

	/** Hands the user's identity to the push installation. */
	public void syncUserProfile(String email, String userId, String mobile) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("email", email);
		installation.put("userId", userId);
		installation.put("phone", mobile);
		installation.saveInBackground();
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getRateDate() {
		return rateDate;
	}

	public void setRateDate(String rateDate) {
		this.rateDate = rateDate;
	}

	/**
	 * Reads the rate list {"base": code, "currencies": [{"code", "symbol", "after", "thousand",
	 * "decimal", "decimals", "name", "rate"}, ...]}; null or empty text changes nothing.
	 */
	public synchronized void setRatesJson(String json) {
		if (json == null || json.equals("")) {
			return;
		}
		// busy covers only the parse. The reset follows the catch, so a JSONException clears it
		// too.
		busy = true;
		try {
			JSONObject list = new JSONObject(json);
			JSONArray items = list.getJSONArray("currencies");
			List<String> codes = new ArrayList<String>();
			Map<String, Currency> map = new LinkedHashMap<String, Currency>();
			JSONObject table = new JSONObject();
			// The new values are built in local copies, so a parse failure part way through leaves
			// the previous codes, currencies and rates in place.
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				String code = o.getString("code");
				codes.add(code);
				map.put(code, new Currency(code, o.getString("symbol"), o.optBoolean("after"),
						o.getString("thousand"), o.getString("decimal"), o.getInt("decimals"), o.optString("name")));
				table.put(code, o.getDouble("rate"));
			}
			// All four fields are swapped in only after every entry has parsed. Callers still
			// holding the old list or map keep the old objects.
			baseCurrency = list.getString("base");
			currencyCodes = codes;
			currencies = map;
			rates = table;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		busy = false;
	}

	public Map<String, Currency> getCurrencies() {
		return currencies;
	}

	public List<String> getCurrencyCodesList() {
		return currencyCodes;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrency(String code) {
		currencyCode = code;
	}

	public Currency getCurrency() {
		// Null when the chosen code is not in the loaded list, as before any rates have been read.
		return currencies.get(currencyCode);
	}

	public Currency getSelectedCurrency() {
		return getCurrency();
	}

	/**
	 * The factor that turns an amount in one currency into another. An unknown code throws.
	 */
	public BigDecimal getRate(String fromCode, String toCode) throws JSONException {
		// Equal codes return early, so converting a currency to itself works even with no rates
		// loaded.
		if (fromCode.equals(toCode)) {
			return BigDecimal.ONE;
		}
		// With rates IDR 15000 and SGD 1.35, getRate("SGD", "IDR") is 15000 / 1.35 =
		// 11111.1111111111, kept to ten decimal places and rounded half up.
		return BigDecimal.valueOf(rates.getDouble(toCode)).divide(BigDecimal.valueOf(rates.getDouble(fromCode)), 10, RoundingMode.HALF_UP);
	}

	public BigDecimal getExchangeRate(String fromCode, Passenger to) throws JSONException {
		return getRate(fromCode, to.getCode());
	}

	/** The currency converted amounts are shown in: the chosen one. */
	public Currency getBaseCurrency() {
		return getCurrency();
	}

	public CityInfo getCountry() {
		return country;
	}

	public CityInfo getCountryAt(int index) {
		return countries.get(index);
	}

	public List<String> getCountryCodes() {
		return countryCodes;
	}

	public List<String> getCountryNames() {
		return countryNames;
	}

	/** The two-letter content language: en, id, my or zh. */
	public String getLanguage2() {
		String language = Locale.getDefault().getLanguage();
		// Java may report Indonesian as the legacy code "in" as well as "id"; both map to "id".
		if (language.equals("in") || language.equals("id")) {
			return "id";
		}
		if (language.equals("ms")) {
			return "my";
		}
		return language.equals("zh") ? "zh" : "en";
	}

	/** The airline's row of tbairline, found by its name and kept for later calls. */
	public FareRule getCacheFor(String airline) {
		FareRule row = airlines.get(airline);
		// A null row is stored too, but get still returns null for it, so a name not in the table
		// is looked up again on every call.
		if (row == null) {
			row = new AirlineTable(this).getAirlineByName(airline);
			airlines.put(airline, row);
		}
		return row;
	}

	/**
	 * The logo drawable "logo_" + the airline's name or id in lower case, other signs as "_"; 0
	 * when there is none.
	 */
	public int getDrawableId(String airline) {
		String name = "logo_" + airline.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "_");
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	/** The logo of an airline code, through the airline's name; 0 for an unknown code. */
	public int getAirlineLogo(String code) {
		FareRule airline = new AirlineTable(this).getAirlineById(code);
		return airline == null ? 0 : getDrawableId(airline.getDescription());
	}

	/** Builds the event hit with the analytics builder and logs it. */
	public void trackEvent(String name, Map<String, String> dimensions) {
		// The name goes in as custom dimension 0. The caller's dimensions are then added to the
		// built map and replace any keys of the same name.
		Map<String, String> hit = new HitBuilders.EventBuilder().setCustomDimension(0, name).build();
		if (dimensions != null) {
			hit.putAll(dimensions);
		}
		// This method writes the hit to the log and sends it nowhere else.
		Log.i("Tracker", hit.toString());
	}
}
