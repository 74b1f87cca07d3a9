/*
 * Stores one text value per deposit currency id. saveDeposit chooses update or insert by first
 * reading the row through getDeposit, and each lookup quotes the id with escapeQuotes.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DepositTable extends BaseTable {
	public static String tableName = "tbdeposit";

	public DepositTable(Context context) {
		super(context);

		idColumn = "depositcurr_id";
		columns = new String[] { idColumn, "depositvalue" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "depositcurr_id" + " TEXT PRIMARY KEY, ";
		createSql += "depositvalue TEXT)";

		return createSql;
	}

	private void insertDeposit(String settingName, String depositvalue) {
		ContentValues values = new ContentValues();
		values.put(columns[0], settingName);
		values.put(columns[1], depositvalue);
		insert(tableName, values);
	}

	/**
	 * Writes only depositvalue and matches the row by its id.
	 */
	private void updateDeposit(String settingName, String settingValue) {
		ContentValues values = new ContentValues();
		values.put(columns[1], settingValue);
		update(tableName, values, idColumn + " = '" + escapeQuotes(settingName)
				+ "'");
	}

	/**
	 * Returns the depositvalue of the first matching row, or null when none exists. A row whose
	 * stored value is null also gives null.
	 */
	public String getDeposit(String settingName) {
		String selection = idColumn + " = '" + escapeQuotes(settingName) + "'";
		Cursor cursor = query(tableName, columns, selection);
		String result = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			 result =cursor.getString(1);
				cursor.close();
				return result;
		}
		cursor.close();
		return result;
	}

	/**
	 * With forceUpdate the update runs even when no row exists, and then nothing is written.
	 * Without it, an existing row is updated and a missing one is inserted.
	 */
	public void saveDeposit(String settingName, String depositvalue,
                            boolean forceUpdate) {
		if (forceUpdate || getDeposit(settingName)!=null) {
			updateDeposit(settingName, depositvalue);
		} else {
			insertDeposit(settingName, depositvalue);
		}
	}

	public void deleteAll() {
		deleteTable(tableName);
	}
}
