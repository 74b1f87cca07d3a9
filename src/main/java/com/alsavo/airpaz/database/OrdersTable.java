/*
 * Stores each order's text under its code, with an ispending flag and an update time supplied by
 * the caller. saveOrders checks for an existing row and then updates or inserts, and both paths
 * set ispending to false. getOrders returns one order's text, and getAllOrders returns the text of
 * every row.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class OrdersTable extends BaseTable {
	public static String tableName = "tborders";

	public OrdersTable(Context context) {
		super(context);

		idColumn = "airpazcode_id";
		columns = new String[] { idColumn, "ispending", "obj", "updatetime" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "airpazcode_id" + " TEXT PRIMARY KEY, ";
		createSql += "ispending BOOLEAN,";
		createSql += "obj TEXT,";
		createSql += "updatetime DATETIME)";

		return createSql;
	}

	private void updateOrders(String airpazcode, String updatetime, String obj) {
		ContentValues values = new ContentValues();
		// The boolean is bound as 0 in the BOOLEAN column, the same value insertOrders writes.
		values.put(columns[1], false);
		values.put(columns[2], obj);
		values.put(columns[3], updatetime);
		update(tableName, values, idColumn + " = '" + escapeQuotes(airpazcode)
				+ "'");
	}

	/**
	 * Returns the obj text of the matching row, or null when the code has no row.
	 */
	public String getOrders(String airpazcode) {
		String selection = idColumn + " = '" + escapeQuotes(airpazcode) + "'";
		Cursor cursor = query(tableName, columns, selection);
		String result = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			 result =cursor.getString(2);
			cursor.close();			
			return result;
		}
		
		cursor.close();			
		return result;
	}

	/**
	 * Public and unchecked, so a code that is already stored makes this insert fail. saveOrders
	 * handles both cases.
	 */
	public void insertOrders(String airpazcode, String updatetime, String obj) {
		ContentValues values = new ContentValues();
		values.put(columns[0], airpazcode);
		values.put(columns[1], false);
		values.put(columns[2], obj);
		values.put(columns[3], updatetime);
		insert(tableName, values);
	}

	public void deleteAll() {
		deleteTable(tableName);
	}

	/**
	 * Keeps its own cursor open across the write and closes it afterwards. A count above zero
	 * means the code exists.
	 */
	public void saveOrders(String airpazcode, String updatetime, String obj) {
		Cursor cursor = query(tableName, columns, idColumn + " = '" + escapeQuotes(airpazcode)
				+ "'");
		if (cursor.getCount() > 0) {
			updateOrders(airpazcode, updatetime, obj);
		} else {
			insertOrders(airpazcode, updatetime, obj);
		}
		cursor.close();
	}

	/**
	 * Returns null rather than an empty list when the table has no rows. moveToNext starts before
	 * the first row, so each row is visited once.
	 */
	public ArrayList getAllOrders() {
		Cursor cursor = query(tableName, columns, null);
		ArrayList<String> arrOrders = new ArrayList<String>();
		int number = cursor.getCount();
		if (number > 0) {
			while (cursor.moveToNext())  {
				arrOrders.add(cursor.getString(2));
			}
			cursor.close();
			return arrOrders;
		}
		cursor.close();	
		return null;
	
	}

}
