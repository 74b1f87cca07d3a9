/*
 * Stores an integer version number per name. getVersion returns -2 when no row exists, and
 * saveVersion uses that value to choose between update and insert.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class VersionTable extends BaseTable {
	public static String tableName = "tbversion";

	public VersionTable(Context context) {
		super(context);

		idColumn = "versionname_id";
		columns = new String[] { idColumn, "versionvalue" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "versionname_id" + " TEXT PRIMARY KEY, ";
		createSql += "versionvalue INTEGER)";

		return createSql;
	}

	private void insertVersion(String settingName, int settingValue) {
		ContentValues values = new ContentValues();
		values.put(columns[0], settingName);
		values.put(columns[1], settingValue);

		insert(tableName, values);
	}

	private void updateVersion(String settingName, int settingValue) {
		ContentValues values = new ContentValues();
		values.put(columns[1], settingValue);
		update(tableName, values, idColumn + " = '" + escapeQuotes(settingName) + "'");
	}

	public int getVersion(String settingName) {
		String selection = idColumn + " = '" + escapeQuotes(settingName) + "'";
		Cursor cursor = query(tableName, columns, selection);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int resullt = cursor.getInt(1);
			cursor.close();	
			return resullt;
		}
		cursor.close();
		return -2; // no stored version
	}

	/**
	 * With forceUpdate true, an update runs whatever getVersion reports. Example: saving
	 * ("airport", 5) with forceUpdate false finds -2 and inserts. A later save finds 5 and
	 * updates.
	 */
	public void saveVersion(String settingName, int settingValue,
                            Boolean forceUpdate) {
		if (forceUpdate || getVersion(settingName) != -2) {
			updateVersion(settingName, settingValue);
		} else {
			insertVersion(settingName, settingValue);
		}
	}
}
