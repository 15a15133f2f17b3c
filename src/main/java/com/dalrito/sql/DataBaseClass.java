/*
 * Opens the app's SQLite database, DalritoDB at version 1, and on first creation builds the
 * SYSTEM, USER, DEVICE, THERM and CHART tables and seeds SYSTEM and USER. The opened database is
 * kept in one static field that every subclass's queries use, so it must be assigned, here in
 * onCreate or by a caller of getReadableDatabase, before any of those queries run.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseClass extends SQLiteOpenHelper
{
	protected static final String DBName     = "DalritoDB";
	protected static final int DBVersion     = 1;
	protected static final String ID         = "_id";
	protected static boolean DeBug           = true;
	/**
	 * Shared by every subclass and instance; it stays null until assigned, and queries made before
	 * then throw a NullPointerException.
	 */
	protected static SQLiteDatabase Database = null;
	

	public DataBaseClass(Context context)
	{
		super(context, DBName, null, DBVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		Log.v("DataBaseClass", "onCreate");
		
		// Assigned first because the CREATE and INIT helpers below use the static field, not the
		// parameter.
		Database = database;
		
		CREATE_SYSTEM();
		CREATE_USER();
		CREATE_DEVICE();
		CREATE_THERM();
		CREATE_CHART();
		  
		// Seeding runs after table creation, since the inserts need SYSTEM and USER to exist.
		INIT_SYSTEM();
		INIT_USER();
	}
	
	/**
	 * Empty, so raising DBVersion would leave an existing schema and its rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	private void CREATE_SYSTEM()
	{
		String SQLStr = "CREATE TABLE IF NOT EXISTS SYSTEM("   +
				"DBVER INT, "                                  +
				"FIRST_OPEN INT, "                             +
				"LAST_PAGE INT, "                              +
				"LANGUAGES TEXT, "                             +
				"TEMP_UNIT INT, "                              +
				"TEMP_HEIGHT REAL, "                           +
				"TEMP_LOW REAL, "                              +
				"CHART_DAYS INT, "                             +
				"EMAIL_1 TEXT, "                               +
				"EMAIL_2 TEXT, "                               +
				"EMAIL_3 TEXT);";
		Database.execSQL(SQLStr);
	}
	
	private void CREATE_USER()
	{
		String SQLStr = "CREATE TABLE IF NOT EXISTS USER("   +
				ID+" INTEGER PRIMARY KEY, "                  +
				"NAME TEXT, "                                +
				"BIRTHDAY TEXT, "                            +
				"BLOOD TEXT);";
		Database.execSQL(SQLStr);

	}
	
	private void CREATE_DEVICE()
	{
		String SQLStr = "CREATE TABLE IF NOT EXISTS DEVICE("                    +
				ID+" TEXT PRIMARY KEY, "   +
				"THERM_ID INT);";

		Database.execSQL(SQLStr);
	}
	
	private void CREATE_THERM()
	{
		String SQLStr = "CREATE TABLE IF NOT EXISTS THERM("       +
				ID+" INTEGER PRIMARY KEY, "         +
				"THERM_UUID TEXT, "                 +
				"USER_ID INT, "                     +
				"DATE INT, "                        +
				"TIME INT, "                        +
				"TEMP REAL);";
		Database.execSQL(SQLStr);

	}
	
	private void CREATE_CHART()
	{
		String SQLStr = "CREATE TABLE IF NOT EXISTS CHART("  +
				ID+" INTEGER PRIMARY KEY, "   +
				"THERM_UUID TEXT, "                           +
				"DATE INT, "                                  +
				"HOUR INT, "                                  +
				"MINUTE INT, "                                +
				"TAG INT, "                                   +
				"TEMP REAL);";
		Database.execSQL(SQLStr);

	}

	private void INIT_SYSTEM()
	{
		ContentValues args = new ContentValues();
		args.put("DBVER", DBVersion);
		args.put("FIRST_OPEN", 1);
		args.put("LAST_PAGE", 0);
		args.put("LANGUAGES", "en");
		args.put("TEMP_UNIT", 0);
		args.put("TEMP_HEIGHT", 37.0);
		args.put("TEMP_LOW", 34.0);
		args.put("CHART_DAYS", 10);
		args.put("EMAIL_1", "");	
		args.put("EMAIL_2", "");
		args.put("EMAIL_3", "");
		// SYSTEM gets one row whose DBVER equals DBVersion; SystemDB finds and updates that row by
		// this value.
		Database.insert("SYSTEM", ID, args);
		
	}

	private void INIT_USER()
	{
		// Seeds five blank users with ids 0 to 4.
		for(int i=0;i<5;i++)
		{
			ContentValues args = new ContentValues();
			args.put(ID, i);
			args.put("NAME", "");
			args.put("BIRTHDAY", "");
			args.put("BLOOD", "");
			Database.insert("USER", ID, args);
		}
	}
	
	/**
	 * Runs any SQL statement and returns true when execSQL completes, false when it throws; the
	 * exception itself is dropped, leaving only a fixed log message when DeBug is set.
	 */
	public boolean COLUMN_INSERT(String SQL)
	{
		boolean Status = false;
		
		try
		{
			Database.execSQL(SQL);
			
			if(DeBug)
				Log.v("SQL", "SQL_OK");
		
			Status = true;
		}
		catch(Exception e)
		{
			if(DeBug)
				Log.v("SQL", "SQL_Error");
		}
		
		return Status;
	}
	
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

	public synchronized void close()
	{
		super.close();
	}
}
