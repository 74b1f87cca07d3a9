/*
 * Caches one text blob per pair of status and page number, together with the time of the last
 * write. saveOrderList looks the pair up with getOrderList and then updates or inserts. The
 * autoincrement row id is assigned by SQLite and never used for matching.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OrdersListTable extends BaseTable {
	public static String tableName = "tborderslist";

	public OrdersListTable(Context context) {
		super(context);

		idColumn = "orderslist_id";
		columns = new String[] { idColumn, "status", "page", "obj", "updatetime" };
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		createSql += "orderslist_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
		createSql += "status INTEGER,";
		createSql += "page INTEGER,";
		createSql += "obj TEXT,";
		createSql += "updatetime DATETIME)";

		return createSql;
	}

	/**
	 * The timestamp is local device time in a fixed-width yyyy-MM-dd HH:mm:ss form, so comparing
	 * the text follows time order within one time zone.
	 */
	private void insertOrderList(int status, int page, String obj) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		
		ContentValues values = new ContentValues();
		values.put(columns[1], status);
		values.put(columns[2], page);
		values.put(columns[3], obj);
		values.put(columns[4], dateFormat.format(c.getTime()));

		insert(tableName, values);
	}

	/**
	 * Leaves status and page as they are and rewrites only obj and the timestamp.
	 */
	private void updateOrderList(int status, int page, String obj) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		
		ContentValues values = new ContentValues();
		values.put(columns[3], obj);
		values.put(columns[4], dateFormat.format(c.getTime()));

		// status and page are ints, so they go into the SQL unquoted; status 1 and page 2 give
		// "status=1 AND page=2".
		String whereClause = columns[1] + "=" + status + " AND " + columns[2] + "=" + page;
		
		update(tableName, values, whereClause);
	}

	public void saveOrderList(int status, int page, String obj) {
		String[] result = getOrderList(status, page);
		if (result != null) {
			updateOrderList(status, page, obj);
		} else {
			insertOrderList(status, page, obj);
		}
	}

	/**
	 * Returns {obj, updatetime} from the first matching row, or null when the pair has no row.
	 */
	public String[] getOrderList(int status, int page) {
		String selection = columns[1] + " = " + status + " AND " + columns[2] + " = " + page;
		
		Cursor cursor = query(tableName, columns, selection);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String[] result = new String[2];
			result[0] = cursor.getString(3);
			result[1] = cursor.getString(4);
			
			cursor.close();
			return result;
		}

		cursor.close();
		return null;
	}

	public void deleteAll() {
		deleteTable(tableName);
	}
}
