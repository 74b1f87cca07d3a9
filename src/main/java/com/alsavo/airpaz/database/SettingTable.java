/*
 * Keeps named settings as text, each with the local time of its last write. saveSetting and
 * saveSettingWithFlag choose update or insert by first reading getSettingValues, and getSetting
 * returns just the value from that pair.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingTable extends BaseTable {
	public static String tableName = "tbsetting";

	public SettingTable(Context context) {
		super(context);

		idColumn = "settingname_id";
		columns = new String[] { idColumn, "settingvalue", "lastupdate" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "settingname_id" + " TEXT PRIMARY KEY, ";
		createSql += "settingvalue TEXT,";
		createSql += "lastupdate TEXT)";

		return createSql;
	}

	/**
	 * Sets lastupdate to the current local time as yyyy-MM-dd HH:mm:ss; updateSetting refreshes it
	 * the same way.
	 */
	private void insertSetting(String settingName, String settingValue) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		
		ContentValues values = new ContentValues();
		values.put(columns[0], settingName);
		values.put(columns[1], settingValue);
		values.put(columns[2], dateFormat.format(c.getTime()));

		insert(tableName, values);
	}

	private void updateSetting(String settingName, String settingValue) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		
		ContentValues values = new ContentValues();
		values.put(columns[1], settingValue);
		values.put(columns[2], dateFormat.format(c.getTime()));
		update(tableName, values, idColumn + " = '" + escapeQuotes(settingName)
				+ "'");
	}

	public void saveSetting(String settingName, String settingValue) {
		saveSettingWithFlag(settingName, settingValue, false);
	}

	/**
	 * With forceUpdate the existence check is skipped and an update always runs, which writes
	 * nothing when the name has no row. Without it, an existing row is updated and a missing one
	 * inserted. The check tests the returned array, so a row whose stored value is null still
	 * counts as existing.
	 */
	public void saveSettingWithFlag(String settingName, String settingValue,
                                    boolean forceUpdate) {
		if (forceUpdate || getSettingValues(settingName)!=null) {
			updateSetting(settingName, settingValue);
		} else {
			insertSetting(settingName, settingValue);
		}
	}

	/**
	 * Returns {settingvalue, lastupdate} from the first matching row, or null when the name has no
	 * row. Either element may itself be null.
	 */
	public String[] getSettingValues(String settingName) {
		String selection = idColumn + " = '" + escapeQuotes(settingName) + "'";
		Cursor cursor = query(tableName, columns, selection);

		String[] result = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			 result = new String[] { cursor.getString(1),
						cursor.getString(2) };
			cursor.close();	
			return result; 
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns null both for a missing setting and for a stored null value.
	 */
	public String getSetting(String settingName) {
		String[] result = getSettingValues(settingName);
		if (result == null) {
			return null;
		}
		return result[0];
	}
}
