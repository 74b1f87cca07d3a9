/*
 * Caches airports keyed by code. importAirports inserts one row per key of a JSON object, and
 * getAirport reads one row back into an Airport. The order of the columns array decides both the
 * ContentValues keys in insertAirport and the cursor indexes in getAirport, so all three must
 * change together.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alsavo.airpaz.common.Airport;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportTable extends BaseTable {
	public static String tableName = "tbairport";

	public AirportTable(Context context) {
		super(context);

		idColumn = "code_id";
		columns = new String[] { idColumn, "timezone", "cityname", "chinesename",
				"latitude", "longitude", "currency", "country", "shortname" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "code_id" + " TEXT PRIMARY KEY, ";
		createSql += "timezone INTEGER,";
		createSql += "cityname TEXT,";
		createSql += "chinesename TEXT,";
		createSql += "latitude TEXT,";
		createSql += "longitude TEXT,";
		createSql += "currency TEXT,";
		createSql += "country TEXT,";
		createSql += "shortname TEXT)";

		return createSql;
	}

	private void insertAirport(String airPortCode, Integer timezone,
			String cityName, String chineseName, String latitude,
			String longitude, String currency, String country, String shortname) {
		ContentValues airport = new ContentValues();
		airport.put(columns[0], airPortCode);
		airport.put(columns[1], timezone);
		airport.put(columns[2], cityName);
		airport.put(columns[3], chineseName);
		airport.put(columns[4], latitude);
		airport.put(columns[5], longitude);
		airport.put(columns[6], currency);
		airport.put(columns[7], country);
		airport.put(columns[8], shortname);
		insert(tableName, airport);
	}

	/**
	 * Returns null when no row has the code or the cursor is already closed. The code set on the
	 * result is the argument, which must match the stored code exactly for the row to be found.
	 */
	public Airport getAirport(String airPortCode) {
		String selection = idColumn + " = " + "'" + escapeQuotes(airPortCode) + "'";
		Cursor cur = query(tableName, columns, selection);
		Airport result = null;
		if (cur.isClosed()) {
			return result;
		}
		if (cur.getCount() > 0) {
			cur.moveToFirst(); 
			result = new Airport();
		
			result.setCode(airPortCode);
			result.setTimezone( cur.getInt(1));
			result.setCityName( cur.getString(2));
			result.setChineseName( cur.getString(3));
		    result.setLatitude( cur.getString(4));
		    result.setLongitude( cur.getString(5));
		    result.setCurrency( cur.getString(6));
		    result.setCountry( cur.getString(7));
		    result.setShortName( cur.getString(8));
			cur.close();
		}else{
			cur.close();
		}
		return result;
	}

	/**
	 * Each key is an airport code. Its value needs an int timezone and the text fields, with the
	 * Chinese name read from "ZH". A bad entry throws inside the loop, so only that airport is
	 * skipped and the rest are still inserted. No transaction wraps the loop, unlike
	 * AirlineTable.importAirlines, so each insert is written on its own.
	 */
	public void importAirports(JSONObject airpots) {
		if (airpots != null) {
			Iterator<String> iter = airpots.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject value;
				try {
					value = airpots.getJSONObject(key);
					insertAirport(key, value.getInt("timezone"),
							value.getString("cityname"),
							value.getString("ZH"), value.getString("latitude"),
							value.getString("longitude"),
							value.getString("currency"),
							value.getString("country"),
							value.getString("shortname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	public void deleteAll() {
		deleteTable(tableName);
	}
}
