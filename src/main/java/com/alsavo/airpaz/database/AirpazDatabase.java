/*
 * Opens one SQLite database named AIRPAZDB at schema version 4 and keeps its writable handle in a
 * static field that BaseTable and every table class use. onCreate builds all ten tables from each
 * table class's createTableSql when the database file is first created.
 */
package com.alsavo.airpaz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AirpazDatabase extends SQLiteOpenHelper {
	protected static SQLiteDatabase database;
	private static AirpazDatabase instance = null;

	private AirpazDatabase(Context context) { 
		super(context, "AIRPAZDB", null, 4);
		openDatabase();
	}

	/**
	 * Stores the application context, so the single instance keeps no reference to a shorter-lived
	 * context passed in. Later calls return the first instance and ignore their argument.
	 */
	public static AirpazDatabase getInstance(Context context) {
		if (instance == null) { 
			instance = new AirpazDatabase(context.getApplicationContext());
		} 
		return instance;
	}

	/**
	 * Reopens only when the handle is missing or closed. getWritableDatabase runs onCreate the
	 * first time the file is created.
	 */
	public void openDatabase() {
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SettingTable.createTableSql());
		db.execSQL(AirlineTable.createTableSql());
		db.execSQL(ContactTable.createTableSql());
		db.execSQL(DepositTable.createTableSql());
		db.execSQL(AirportTable.createTableSql());
		db.execSQL(OrdersTable.createTableSql());
		db.execSQL(VersionTable.createTableSql());
		db.execSQL(PopularCityTable.createTableSql());
		db.execSQL(AcCityTable.createTableSql());
		db.execSQL(OrdersListTable.createTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
