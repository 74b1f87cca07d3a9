/*
 * Keeps one row per airline. importAirlines fills id, name, class and UI name from a JSON object
 * keyed by airline id, and sets six fare columns to the text "0000000". updateFares later
 * overwrites those six columns for rows matching an airline name. getAirlineById and
 * getAirlineByName each read the first matching row into a FareRule, whose constructor takes the
 * ten columns in the order of the columns array.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alsavo.airpaz.common.FareRule;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AirlineTable extends BaseTable {
	public static String tableName = "tbairline";

	public AirlineTable(Context context) {
		super(context);

		idColumn = "airline_id";
		columns = new String[] { idColumn, "airlinename", "classname", "uiname", 
								 "dom_a", "dom_c", "dom_i", "int_a", "int_c", "int_i" };
	}

	/**
	 * Reads only the first row and closes the cursor in both branches, so callers must not reuse
	 * it. Zero rows give null. The getString indexes follow the columns array, so a new column
	 * needs that array, createTableSql and this constructor call changed together.
	 */
	private FareRule toAirline(Cursor c) {
		FareRule result = null;
		if (c != null && c.getCount() != 0) {
			c.moveToFirst();
			result = new FareRule(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
								  c.getString(4), c.getString(5), c.getString(6), c.getString(7),
								  c.getString(8), c.getString(9));
			c.close();
		}else{
			c.close();
		}
		return result;
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "airline_id" + " TEXT PRIMARY KEY, ";
		createSql += "airlinename TEXT,";
		createSql += "classname TEXT,";
		createSql += "uiname TEXT,";
		createSql += "dom_a TEXT,";
		createSql += "dom_c TEXT,";
		createSql += "dom_i TEXT,";
		createSql += "int_a TEXT,";
		createSql += "int_c TEXT,";
		createSql += "int_i TEXT)";

		return createSql;
	}
	

	/**
	 * Every fare column starts as "0000000", so a FareRule read before updateFares runs still gets
	 * text in each fare field rather than null.
	 */
	private void insertAirline(String airlineId, String airlineName, String className, String uiName) {
		ContentValues airline = new ContentValues();
		airline.put(columns[0], airlineId);
		airline.put(columns[1], airlineName);
		airline.put(columns[2], className);
		airline.put(columns[3], uiName);
		airline.put(columns[4], "0000000");
		airline.put(columns[5], "0000000");
		airline.put(columns[6], "0000000");
		airline.put(columns[7], "0000000");
		airline.put(columns[8], "0000000");
		airline.put(columns[9], "0000000");

		insert(tableName, airline);
	}
	
	/**
	 * Null or empty ids return null without running a query.
	 */
	public FareRule getAirlineById(String airlineId) {
		if (airlineId == null || airlineId.equals(""))
			return null;

		String selection = idColumn + " = '" + escapeQuotes(airlineId) + "'";
		Cursor cur = query(tableName, columns, selection);
		return toAirline(cur);
	}
	
	/**
	 * Matches on airlinename, not the id, so every row sharing the name gets the same six values.
	 * A name with no row changes nothing.
	 */
	public void updateFares(String airlineName, String domA, String domC, String domI,
							String intA, String intC, String intI) {
		ContentValues fares = new ContentValues();
		fares.put(columns[4], domA);
		fares.put(columns[5], domC);
		fares.put(columns[6], domI);
		fares.put(columns[7], intA);
		fares.put(columns[8], intC);
		fares.put(columns[9], intI);
		
		String selection = columns[1] + " = '" + escapeQuotes(airlineName) + "'";
		update(tableName, fares, selection);
	}
	
	/**
	 * Null or empty names return null. When several rows share a name, the first row the query
	 * returns is used.
	 */
	public FareRule getAirlineByName(String airlineName) {
		if ((airlineName == null) || airlineName.equals(""))
			return null;

		String selection = columns[1] + " = '" + escapeQuotes(airlineName) + "'";
		Cursor cur = query(tableName, columns, selection);
		return toAirline(cur);
	}

	public void deleteAll() {
		deleteTable(tableName);
	}

	public void importAirlines(String json) {
		if (json != null && ! json.equals("")) {
			// All inserts share one transaction, so the import is written as a whole. It begins
			// before the parse, so endTransaction always has one to end, even for text that is no
			// JSON object.
			beginTransaction();
			try {
				JSONObject airlines = new JSONObject(json);
				Iterator<String> iter = airlines.keys();			
				while (iter.hasNext()) {
					// Each key becomes the airline id. Its value must be an object with
					// AirlinesName, ClassName and UiName. Any missing field or non-object value
					// throws JSONException, which skips setTransactionSuccessful, so
					// endTransaction rolls back every insert made by this call.
					String key = iter.next();
					JSONObject value = airlines.getJSONObject(key);
					
					insertAirline(key, value.getString("AirlinesName"), 
							value.getString("ClassName"), value.getString("UiName"));
				}			
				setTransactionSuccessful();
			} catch (JSONException  e) {
				e.printStackTrace();
			}
            endTransaction();
		}
	}
}
