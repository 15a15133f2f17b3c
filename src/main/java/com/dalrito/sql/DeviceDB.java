/*
 * Maps a device id, stored as the DEVICE table's text primary key, to a thermometer id. InsertData
 * writes the instance fields as a new row, SelectExist reports whether an id is present, and
 * Select loads a found row into the fields, leaving them unchanged when the id is absent.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DeviceDB extends DataBaseClass
{
	public String UUID     = "";
	public String Therm_ID  = "";
	
	public DeviceDB(Context context)
	{
		super(context);
	}

	public void InsertData()
	{
		ContentValues args = new ContentValues();
		args.put(ID, UUID);
		args.put("THERM_ID", Therm_ID);
		Database.insert("DEVICE", null, args);
		args.clear();
	}
	
	public static void DeleteData()
	{
		
	}
	
	public static boolean SelectExist(String UUID)
	{
		Cursor cursor=Database.query("DEVICE", new String[] {"THERM_ID"}, ID+"=?", new String[] {String.valueOf(UUID)}, null, null,null,"1");
		
		boolean exist=cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public void Select(String UUID)
	{
		Cursor cursor=Database.query("DEVICE", new String[] {"THERM_ID"}, ID+"=?", new String[] {String.valueOf(UUID)}, null, null,null,"1");
		
		if(cursor.moveToFirst())
		{
			this.UUID = UUID;
			Therm_ID = cursor.getString(cursor.getColumnIndex("THERM_ID"));
		}
		cursor.close();
	}
}
