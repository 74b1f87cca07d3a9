/*
 * Keeps one JSON object text per country code, tagged with a language. savePopularCity writes
 * through replace, and getPopularCity needs both the code and the language to match before parsing
 * the stored text back into a JSONObject.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularCityTable extends BaseTable {
	public static String tableName = "tbpopularcity";

	public PopularCityTable(Context context) {
		super(context);

		idColumn = "countrycode_id";
		columns = new String[] { idColumn, "language", "popularcity" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "countrycode_id" + " TEXT PRIMARY KEY, ";
		createSql += "language TEXT, ";
		createSql += "popularcity TEXT)";
		return createSql;
	}

	/**
	 * Returns null when no row matches both code and language, or when the stored text is not a
	 * JSON object. The cursor is closed before parsing, since only the string is needed.
	 */
	public JSONObject getPopularCity(String countryCode, String language) {
		String selection = idColumn + " = '" + escapeQuotes(countryCode) + "' AND "
				+ columns[1] + " = '" + escapeQuotes(language) + "'";
		Cursor cursor = query(tableName, columns, selection);
		JSONObject result = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String obj = cursor.getString(2);
			cursor.close();
			try {
                result = new JSONObject(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}else{
			cursor.close();
		}
		
		return result;
	}

	public void savePopularCity(String countryCode, String language,
                                String obj) {
		// Empty text is skipped, and obj must not be null. The country's row, of any language, is
		// replaced.
		if (!obj.equals("")) {
			ContentValues values = new ContentValues();
			values.put(columns[0], countryCode);
			values.put(columns[1], language);
			values.put(columns[2], obj);
			replace(tableName, values);
		}
	}

	public void deleteAll() {
		deleteTable(tableName);
	}
}
