/*
 * Defines only the schema of the contact table: an integer key and one column per traveller field,
 * such as name, birth date, mobile, and ID card and passport number, expiry and country. No read
 * or write methods are defined here.
 */
package com.alsavo.airpaz.database;

public class ContactTable extends BaseTable {
	public static String tableName = "tbcontact";
	
	@SuppressWarnings("unused")
	protected ContactTable() { 
		super(null);
	}

	public static String createTableSql() {
		String createSql = "CREATE TABLE IF NOT EXISTS ";
		createSql += tableName + " (";
		// INTEGER PRIMARY KEY makes contact_id SQLite's rowid, so an insert that leaves it out
		// gets the next id assigned.
		createSql += "contact_id" + " INTEGER PRIMARY KEY, ";
		createSql += "type INTEGER,";
		createSql += "title TEXT,";
		createSql += "email TEXT,";
		createSql += "firstname TEXT,";
		createSql += "lastname TEXT,";
		createSql += "birthdate TEXT,";
		createSql += "gender TEXT,";
		createSql += "country TEXT,";
		createSql += "nationality TEXT,";
		createSql += "mobile TEXT,";
		createSql += "idcard TEXT,";
		createSql += "idcardexpiry TEXT,";
		createSql += "idcardcountry TEXT,";
		createSql += "passport TEXT,";
		createSql += "passportexpiry TEXT,";
		createSql += "passportcountry TEXT)";
		
		return createSql;
	}
}
