/*
 * Gives each table class shared helpers over one SQLite handle. Every query, insert, replace,
 * update and delete first reopens the database if it was closed, then calls the matching
 * SQLiteDatabase method with a raw selection string and no bound arguments. The transaction
 * methods are static and act on the same handle, so beginTransaction must be paired with
 * endTransaction and marked successful only in between.
 */
package com.alsavo.airpaz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {
	/**
	 * Static and reassigned by each constructor. Because getInstance returns one instance, all
	 * tables share one helper. A table must be constructed before any static transaction method is
	 * called.
	 */
	private static AirpazDatabase dbHelper = null;
	protected String idColumn;
	protected String[] columns;

	public BaseTable(Context context) {
		dbHelper = AirpazDatabase.getInstance(context);
	}

	/**
	 * Commits only if setTransactionSuccessful ran after beginTransaction; otherwise rolls back.
	 */
	public static void endTransaction() {
		dbHelper.database.endTransaction();
	}

	public static void beginTransaction() {
		if (!dbHelper.database.isOpen()) {
			dbHelper.openDatabase();
		}
		dbHelper.database.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		dbHelper.database.setTransactionSuccessful();
	}

	public static void clearCache() {
		SQLiteDatabase.releaseMemory();
	}

	protected Cursor query(String tableName, String[] columns, String selection) {
		if (!dbHelper.database.isOpen()) {
			dbHelper.openDatabase();
		}

		return dbHelper.database.query(tableName, columns, selection, null,
				null, null, null);
	}

	protected void insert(String tableName, ContentValues values) {
		if (!dbHelper.database.isOpen()) {
			dbHelper.openDatabase();
		}

		dbHelper.database.insert(tableName, null, values);
	}

	/**
	 * Like insert, but a row with the same primary key is replaced.
	 */
	protected void replace(String tableName, ContentValues values) {
		if (!dbHelper.database.isOpen()) {
			dbHelper.openDatabase();
		}

		dbHelper.database.replace(tableName, null, values);
	}

	protected void update(String tableName, ContentValues values,
			String selection) {
		if (!dbHelper.database.isOpen()) {
			dbHelper.openDatabase();
		}
		dbHelper.database.update(tableName, values, selection, null);
	}

	/**
	 * Doubles each single quote so a value can sit inside '...' in a selection, e.g. O'Hare
	 * becomes O''Hare. Null is returned as null.
	 */
	protected String escapeQuotes(String str) {
		if (str != null) {
			return str.replace("'", "''");
		}
		return str;
	}

	protected void deleteTable(String tableName) {
		if (!dbHelper.database.isOpen()) {
			dbHelper.openDatabase();
		}
		dbHelper.database.delete(tableName, null, null);
	}
}
