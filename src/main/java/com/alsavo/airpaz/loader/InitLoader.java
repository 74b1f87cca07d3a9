/*
 * Runs app start-up on a background thread and returns an integer status code. It registers the
 * device language with Parse, restores the member's balance, and rebuilds the airline, deposit,
 * popular-city and airport tables when the server's version numbers differ from the stored ones.
 * It also refreshes currency rates once per day, and all of this happens inside one database
 * transaction. The codes are 1 when a minimum version above forceUpdateVersion is found, 2 when no
 * "Lion Air" airline row exists, 3 on a first initialisation and 0 otherwise. Progress string
 * resources reach the supplied Handler, and the result is cached so a restarted loader redelivers
 * it.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.api.AirlineApi;
import com.alsavo.airpaz.api.CityApi;
import com.alsavo.airpaz.api.ConfigApi;
import com.alsavo.airpaz.api.CurrencyApi;
import com.alsavo.airpaz.api.DepositApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.FareRule;
import com.alsavo.airpaz.database.AcCityTable;
import com.alsavo.airpaz.database.AirlineTable;
import com.alsavo.airpaz.database.AirportTable;
import com.alsavo.airpaz.database.BaseTable;
import com.alsavo.airpaz.database.DepositTable;
import com.alsavo.airpaz.database.PopularCityTable;
import com.alsavo.airpaz.database.SettingTable;
import com.alsavo.airpaz.database.VersionTable;
import com.alsavo.airpaz.helper.FormatUtils;
import com.parse.ParseInstallation;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitLoader extends AsyncTaskLoader {
	private Context context;
	private Handler handler;
	private Integer result;
	/**
	 * Highest minimum version this build accepts; a server or stored minimum above it makes
	 * initialise return 1.
	 */
	private final int forceUpdateVersion = 19;
	
	public InitLoader(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Counterpart of sendProgress: returns the string resource id stored under "message", or 0
	 * when the message carries none.
	 */
	public static int getMessageCode(Message msg) {
		Bundle data = msg.getData();
		if (data.containsKey("message")) {
			return data.getInt("message");
		}
		else {
			return 0;
		}
	}
	
	public Integer initialise() {
		ParseInstallation parseObject = ParseInstallation.getCurrentInstallation();
		parseObject.put("language", Locale.getDefault().getLanguage());
		parseObject.saveInBackground();
		Airdata appData = (Airdata)context.getApplicationContext();
		appData.initialize(context);
		// Every return path below marks this transaction successful and ends it, so any new early
		// exit must do the same.
		BaseTable.beginTransaction();
		AirlineTable airlineTable = new AirlineTable(context);
		AirportTable airportTable = new AirportTable(context);
		DepositTable depositTable = new DepositTable(context);
		SettingTable settingTable = new SettingTable(context);
		PopularCityTable popularCityTable = new PopularCityTable(context);
		AcCityTable acCityTable = new AcCityTable(context);
		VersionTable versionTable = new VersionTable(context);
		CurrencyApi ratelistApi = new CurrencyApi();
		ConfigApi configApi = new ConfigApi();
		CityApi cityApi = new CityApi();
		
		// Read before the member block may write "1", so null means no earlier run finished
		// initialising, which later yields code 3.
		String initialised = settingTable.getSetting("Initialise");
		// Ids null, -1 and -2 skip balance restore. Agents take a live balance when online;
		// otherwise the stored "Balance" setting is used.
		if (appData.getMemberId() != null && (appData.getMemberId() != -1 && appData.getMemberId() != -2)) {
		    sendProgress(R.string.logging_in);
			JSONObject balanceJson = null;
			settingTable.saveSettingWithFlag("Initialise", "1", false);
			if (appData.isAgent()) {
				DepositApi depositApi = new DepositApi();
				if (appData.isNetworkConnected()) {
					balanceJson = depositApi.getBalance(appData.getToken(), appData.getMemberId(), appData.getCurrencyCode());
				}
				if (balanceJson != null) {
					double balance = balanceJson.optDouble("BalAmount");
					appData.setBalance(balance);
				}
				else {
					String settingValue = settingTable.getSetting("Balance");
					if (settingValue != null) {
						appData.setBalance(Double.parseDouble(settingValue));
					}
				}
			}
			else {
				String settingValue = settingTable.getSetting("Balance");
				if (settingValue != null) {
					appData.setBalance(Double.parseDouble(settingValue));
				}
			}
			// Saves whichever balance was used, so a later offline run can restore it; if neither
			// source gave a value, the balance already held is saved.
			settingTable.saveSetting("Balance", appData.getBalance() + "");
		}
		if (appData.isNetworkConnected()) {
		    sendProgress(R.string.checking_version);
			JSONObject jsonObject = configApi.getVersion();
			if (jsonObject != null) {
				
				// A missing "androidmin" defaults to 1, which never forces an update. For example,
				// 20 returns 1 here before any table refresh, while 19 continues.
				int androidMinVersion = jsonObject.optInt("androidmin", 1);
				settingTable.saveSettingWithFlag("Force-update", androidMinVersion + "", false);
				if (androidMinVersion > forceUpdateVersion) {
					BaseTable.setTransactionSuccessful();
					BaseTable.endTransaction();
					return 1;
				}
				
				// A missing version gives -1. The refresh also runs when the "Lion Air" row is
				// absent, the same row whose absence returns 2 below.
				int airlineVersion = jsonObject.optInt("airline", -1);
				int currentVersion = versionTable.getVersion("airline");
				if (airlineVersion != currentVersion || airlineTable.getAirlineByName("Lion Air") == null) {
				    sendProgress(R.string.fetching_data);
					airlineTable.deleteAll();
					AirlineApi airlineApi = new AirlineApi();
					String airlineConfig = airlineApi.getInfo();
					airlineTable.importAirlines(airlineConfig);
					Map configMap = configApi.getAirlineConfig();
					if (configMap != null) {
						// Each value must split on "-" into at least six parts, passed in order to
						// updateFares; extra parts are ignored. Fewer parts throw and abort
						// initialise.
						for (Map.Entry<String, String> entry: ((Map<String, String>)configMap).entrySet()) {
							String[] valueSet = entry.getValue().split("-");
							String airlineName = entry.getKey();
							airlineTable.updateFares(airlineName, valueSet[0], valueSet[1], valueSet[2], valueSet[3], valueSet[4], valueSet[5]);
						}
					}
					versionTable.saveVersion("airline", airlineVersion, false);
				}
				
				int depositVersion = jsonObject.optInt("deposit", -1);
				currentVersion = versionTable.getVersion("deposit");
				// All deposit rows are cleared but only the current currency is refetched. The
				// version is saved even if the fetch returned null, so then only the missing-row
				// check triggers a retry.
				if (depositVersion != currentVersion || depositTable.getDeposit(appData.getCurrencyCode()) == null) {
				    sendProgress(R.string.fetching_data);
					depositTable.deleteAll();
					String depositConfig = configApi.getDeposit(appData.getCurrencyCode());
					if (depositConfig != null) {
						depositTable.saveDeposit(appData.getCurrencyCode(), depositConfig, false);
					}
					versionTable.saveVersion("deposit", depositVersion, false);
				}
				
				int multicityVersion = jsonObject.optInt("multicity", -1);
				currentVersion = versionTable.getVersion("multicity");
				// Refreshes on a version change, a missing "CGK" airport or missing popular cities
				// for the current country and language. The two try blocks are separate, so a
				// JSONException in popular cities still lets airports import.
				if (multicityVersion != currentVersion || airportTable.getAirport("CGK") == null
						|| popularCityTable.getPopularCity(appData.getCountry().getCode(), appData.getLanguage2()) == null) {
				    sendProgress(R.string.fetching_data);
					popularCityTable.deleteAll();
					acCityTable.deleteAll();
					JSONObject cityTabs;
					try {
						cityTabs = cityApi.getCityTabs(appData.getCountry().getCode(), appData.getLanguage2());
						if (cityTabs != null) {
							popularCityTable.savePopularCity(appData.getCountry().getCode(), appData.getLanguage2(), cityTabs.optString("popular", ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						airportTable.deleteAll();
						JSONObject array = cityApi.getCityInfo();
						airportTable.importAirports(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					versionTable.saveVersion("multicity", multicityVersion, false);
				}
			}
		}
		
		// Reached online or offline; a missing row means airline data has never loaded.
		FareRule lionAirRule = airlineTable.getAirlineByName("Lion Air");
		if (lionAirRule == null) {
			BaseTable.setTransactionSuccessful();
			BaseTable.endTransaction();
			return 2;
		}
		
		// the minimum version saved by an earlier online check still forces the update offline
		String settingValue;
		// Stays 0 when the setting is missing or not numeric, since Integer.valueOf then throws
		// and the catch ignores it. For example, a stored "20" returns 1.
		int forceUpdate = 0;
		try {
			settingValue = settingTable.getSetting("Force-update");
			forceUpdate = Integer.valueOf(settingValue);
		}
		catch(Exception e) {}
		if (forceUpdate != 0 && forceUpdate > forceUpdateVersion) {
			BaseTable.setTransactionSuccessful();
			BaseTable.endTransaction();
			return 1;
		}
		
		// One timestamp feeds both the freshness check and the stored date, so they cannot
		// disagree across midnight.
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		
		String rateList = settingTable.getSetting("Ratelist");
		String rateDate = settingTable.getSetting("Ratedate");
		appData.setRateDate(rateDate);
		appData.setRatesJson(rateList);
		
		// Rates are refetched online when the stored date is missing, the list is empty or the
		// date is not today's style-1 date. The rate date is set with formatDate, but the next run
		// compares against the stored "Ratedate", which uses style 1.
		if (appData.isNetworkConnected() && (appData.getRateDate() == null || rateList == null || rateList.equals("")
		        || !appData.getRateDate().equals(FormatUtils.formatDateWithStyle(date, 1)))) {
		    sendProgress(R.string.fetching_data);
			rateList = ratelistApi.getRateList();
			// A failed fetch leaves the stored list and date untouched, so the previous rates stay
			// in use and the next online run retries.
			if (rateList != null) {
				settingTable.saveSettingWithFlag("Ratedate", FormatUtils.formatDateWithStyle(date, 1), false);
				settingTable.saveSettingWithFlag("Ratelist", rateList, false);
				appData.setRatesJson(rateList);
				appData.setRateDate(FormatUtils.formatDate(date));
			}
		}
		
		// Covers first runs without a member id; the member block has already written this setting
		// for logged-in members.
		if (initialised == null) {
			settingTable.saveSettingWithFlag("Initialise", "1", false);
		}
		BaseTable.setTransactionSuccessful();
		BaseTable.endTransaction();
		// Uses the value read at the start, so a first run returns 3 and activates the session
		// even though "Initialise" was just saved.
		if (initialised == null) {
			appData.setSessionActive(true);
			return 3;
		}
		return 0;
	}
	
	/**
	 * Called from the background thread; the Handler receives a message with what 2 and the
	 * resource id under "message". Without a handler this does nothing.
	 */
	public void sendProgress(int resId) {
		if (handler != null) {
			Bundle data = new Bundle();
			data.putInt("message", resId);
			Message msg = new Message();
			msg.setData(data);
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Drops results after a reset, caches them otherwise, and delivers only while started, so
	 * onStartLoading can redeliver later.
	 */
	public void setResult(Integer data) {
		if (isReset()) {
			return;
		}
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	@Override
	public void deliverResult(Object data) {
		// Routes every delivery through setResult so the result is always cached.
		setResult((Integer)data);
	}
	
	@Override
	public Object loadInBackground() {
		return initialise();
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (result != null) {
			setResult(result);
		}
		if (result == null) {
			forceLoad();
		}
	}
}
