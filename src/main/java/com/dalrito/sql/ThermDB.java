/*
 * Stores individual thermometer measurements in the THERM table, each with a user id, date and
 * time. The static fields stage one row for InsertData, or for Save, which updates rows with the
 * same thermometer, date and time. The select methods read a thermometer's rows newest first,
 * either as a numeric array of date, time and temperature or as display entries naming the user,
 * and the last two methods count or delete all of a thermometer's rows.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

public class ThermDB extends DataBaseClass
{
	/**
	 * Static, so all callers share one staged row.
	 */
	public static String Therm_UUID = "";
	public static int  User_ID   = 0;
	public static int  Date      = 0;
	public static int  Time      = 0;
	public static double  Temp   = 0;
	
	public ThermDB(Context context)
	{
		super(context);
	}
	
	public static void InsertData()
	{
		ContentValues args = new ContentValues();
		args.put("THERM_UUID", Therm_UUID);
		args.put("USER_ID", User_ID);	
		args.put("DATE", Date);	
		args.put("TIME", Time);	
		args.put("TEMP", Temp);	
		Database.insert("THERM", null, args);
		args.clear();
	}
	
	public static void DeleteData()
	{
		
	}

	public void Save(){
		
		ContentValues args = new ContentValues();
		args.put("THERM_UUID",Therm_UUID);
		args.put("USER_ID", User_ID);
		args.put("DATE",Date);
		args.put("TIME",Time);
		args.put("TEMP",Temp);
		// Updates the THERM row of this thermometer taken at this DATE and TIME.
		Database.update("THERM", args, "THERM_UUID=? AND DATE=? AND TIME=?", new String[] {String.valueOf(Therm_UUID), String.valueOf(Date), String.valueOf(Time)});
		args.clear();
	} 
	
	/**
	 * Returns null, not an empty array, when no rows match; otherwise row i holds DATE, TIME and
	 * TEMP as floats.
	 */
	public static float[][] Select_Therm(String UUID, int All_ACT_Date)
	{
		float[][] Therm_Value = null;
		
		// Only dates strictly after All_ACT_Date are kept.
		Cursor cursor=Database.query("THERM", new String[] {"DATE", "TIME", "TEMP"}, "THERM_UUID=? AND DATE > "+ All_ACT_Date, new String[] {String.valueOf(UUID)}, null, null, "DATE DESC, TIME DESC");
		
		if(cursor.moveToFirst())
		{
			Therm_Value = new float[cursor.getCount()][3];
			for(int i=0;i<cursor.getCount();i++)
			{
				cursor.moveToPosition(i);
				Therm_Value[i][0] = cursor.getInt(cursor.getColumnIndex("DATE"));
				Therm_Value[i][1] = cursor.getInt(cursor.getColumnIndex("TIME"));
				Therm_Value[i][2] = cursor.getFloat(cursor.getColumnIndex("TEMP"));

			}
		}
		
		cursor.close();
		
		return Therm_Value;
	}
	
	public static ArrayList<HashMap<String,Object>> Select_Therm_ID(String UUID)
	{
		ArrayList<HashMap<String,Object>> Therm_List = new ArrayList<HashMap<String, Object>>();
		
		
		Cursor cursor=Database.query("THERM", new String[] {"USER_ID","DATE","TIME","TEMP"}, "THERM_UUID=?", new String[] {String.valueOf(UUID)}, null, null, "DATE DESC, TIME DESC");
		
		if(cursor.moveToFirst())
		{
			for(int i=0;i<cursor.getCount();i++)
			{
				cursor.moveToPosition(i);
				
				HashMap<String,Object> hmap = new HashMap<String, Object>();
				
				// The user name comes from UserDB.Select_Name for each row's USER_ID.
				String name = UserDB.Select_Name(cursor.getInt(cursor.getColumnIndex("USER_ID")));
				
				String Date = String.valueOf(cursor.getInt(cursor.getColumnIndex("DATE")));
				Date = Date.substring(0, 4)+"/"+Date.substring(4, 6)+"/"+ Date.substring(6, 8);
				
				// TIME's six characters are split in pairs, so "093005" becomes "09:30:05"; DATE
				// is split into year, month and day the same way and needs eight digits.
				String Time = Variable.SetIntegerPlace(cursor.getInt(cursor.getColumnIndex("TIME")),6);
				Time = Time.substring(0, 2)+":"+ Time.substring(2, 4)+":"+ Time.substring(4, 6);

				
				String Data_info = name + " at " + Date+" "+Time;
				
				// Each entry holds the temperature passed through Variable.SetDecimalPlace with 1
				// under "temp" and the text "name at yyyy/MM/dd HH:mm:ss" under "info".
				hmap.put("temp", Variable.SetDecimalPlace(cursor.getDouble(cursor.getColumnIndex("TEMP")),1));
				hmap.put("info", Data_info);
				Therm_List.add(hmap);
			}
		}
		
		cursor.close();
		
		return Therm_List;
	}
	
	public static int Select_Therm_ID_getCount(String UUID)
	{
		int Count = 0;
		
		Cursor cursor=Database.query("THERM", null, "THERM_UUID=?", new String[] {String.valueOf(UUID)}, null, null, null);
		
		if(cursor.moveToFirst())
		{
			// Zero when the thermometer has no rows; all columns are fetched only to be counted.
			Count = cursor.getCount();
		}
		
		cursor.close();
		
		return Count;
	}
	
	public static void Delete_Therm_ID(String UUID)
	{
		Database.delete("THERM", "THERM_UUID=?", new String[] {String.valueOf(UUID)});
	}
}
