/*
 * Stores one JSON-array text of city strings per uppercased id and reads it back as a list.
 * saveCities writes the text as given and getCities parses it, so a stored value must be a JSON
 * array for reads to return anything.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AcCityTable extends BaseTable {
	public static String tableName = "tbaccity";

	public AcCityTable(Context context) {
		super(context);

		idColumn = "character_id";
		columns = new String[] { idColumn, "accity" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "character_id" + " TEXT PRIMARY KEY, ";
		createSql += "accity TEXT)";
		return createSql;
	}

	/**
	 * Returns an empty list when no row matches or the text is not a JSON array. An element
	 * failing partway through keeps the ones already added. Example: ["KUL","SIN"] stored for "ab"
	 * gives [KUL, SIN].
	 */
	public List getCities(String characterId) {
		List result = new ArrayList();
		String selection = idColumn + " = "
				+ "'"
				+ escapeQuotes(characterId.toUpperCase(Locale.getDefault()))
				+ "'";
		Cursor cursor = query(tableName, columns, selection);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String cursorCol = cursor.getString(1);
			JSONArray  citiesArr;
			try {
				citiesArr = new JSONArray(cursorCol);
				for(int i=0;i< citiesArr.length();i++){
					 result.add(citiesArr.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Uppercases the id with the default locale, as getCities does, so ids match regardless of
	 * case. A plain insert does not overwrite a row already stored for the id.
	 */
	public void saveCities(String characterId, String cities) {
		if (!cities.equals("")) {
			ContentValues values = new ContentValues();
			values.put(columns[0],
					characterId.toUpperCase(Locale.getDefault()));
			values.put(columns[1], cities);
			insert(tableName, values);
		}
	}

	public void deleteAll() {
		deleteTable(tableName);
	}
}
