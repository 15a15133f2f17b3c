/*
 * Holds the app settings from the single SYSTEM row in public fields. The constructor opens the
 * database, stores it in the shared static field and loads the row; callers then change fields and
 * call Save to write them all back.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SystemDB extends DataBaseClass
{
	public int First_Open     = 0;
	public int Last_Page      = 0;
	public String Languages   = "en";
	public int Temp_Unit      = 0;
	public double Temp_Height = 0;
	public double Temp_Low    = 0;
	public int Chart_Days     = 0;
	public String Email_1     = "";
	public String Email_2     = "";
	public String Email_3     = "";
	
	public SystemDB(Context context)
	{
		super(context);
		
		// Opening the database here runs onCreate on first launch and sets the static Database
		// that the static methods of ChartDB, ThermDB and DeviceDB rely on.
		Database = getReadableDatabase();
		
		Select();
	}
	
	public void Save()
	{
		ContentValues args = new ContentValues();
		args.put("FIRST_OPEN", First_Open);
		args.put("LAST_PAGE", Last_Page);
		args.put("LANGUAGES", Languages);
		args.put("TEMP_UNIT", Temp_Unit);
		args.put("TEMP_HEIGHT", Temp_Height);
		args.put("TEMP_LOW", Temp_Low);
		args.put("CHART_DAYS", Chart_Days);
		args.put("EMAIL_1",Email_1 );	
		args.put("EMAIL_2",Email_2);
		args.put("EMAIL_3",Email_3);
		// Matches the row by DBVER, which is itself not written, so every other column is
		// overwritten.
		Database.update("SYSTEM", args, "DBVER="+DBVersion,null);
		args.clear();
	}

	public void Select()
	{
		Cursor cursor=Database.query("SYSTEM", new String[] {"FIRST_OPEN", "LAST_PAGE", "LANGUAGES", "TEMP_UNIT", "TEMP_HEIGHT", "TEMP_LOW", "CHART_DAYS","EMAIL_1","EMAIL_2","EMAIL_3"}, "DBVER="+DBVersion, null, null, null, null,"1");
		
		if(cursor.moveToFirst())
		{
			First_Open  = cursor.getInt(cursor.getColumnIndex("FIRST_OPEN"));
			Last_Page   = cursor.getInt(cursor.getColumnIndex("LAST_PAGE"));
			Languages   = cursor.getString(cursor.getColumnIndex("LANGUAGES"));
			Temp_Unit   = cursor.getInt(cursor.getColumnIndex("TEMP_UNIT"));
			Temp_Height = cursor.getDouble(cursor.getColumnIndex("TEMP_HEIGHT"));
			Temp_Low    = cursor.getDouble(cursor.getColumnIndex("TEMP_LOW"));
			Chart_Days  = cursor.getInt(cursor.getColumnIndex("CHART_DAYS"));
			Email_1     = cursor.getString(cursor.getColumnIndex("EMAIL_1"));
			Email_2     = cursor.getString(cursor.getColumnIndex("EMAIL_2"));
			Email_3     = cursor.getString(cursor.getColumnIndex("EMAIL_3"));
		}
		else
		{
			// With no SYSTEM row the numeric fields become -1 and the strings empty, so -1 marks
			// settings that could not be read.
			First_Open  = -1;
			Last_Page   = -1;
			Temp_Unit   = -1;
			Temp_Height = -1;
			Temp_Low    = -1;
			Chart_Days  = -1;
			Email_1     = "";
			Email_2     = "";
			Email_3     = "";
			Languages   = "";
		}
		
		cursor.close();
	}
	
	
}
