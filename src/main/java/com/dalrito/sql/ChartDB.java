/*
 * Stores per-thermometer temperature readings in the CHART table and rebuilds them as a chart
 * series. Callers stage one row in the static fields, then call InsertData to add it or Save to
 * overwrite rows with the same thermometer, date, hour and minute; DeleteData drops every row of a
 * thermometer. Select reads a date window in time order and walks a date, hour and minute cursor
 * alongside the rows, appending placeholder entries for the quarter-hour slots it passes before
 * each real reading. All of these go through the static Database inherited from DataBaseClass,
 * which must already be open.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartDB extends DataBaseClass
{
	/**
	 * The staged row is static, so every ChartDB instance and every caller shares one set of
	 * values; set all six before InsertData or Save.
	 */
	public static String Therm_UUID = "";
	public static int  Date          = 0;
	public static int  Hour          = 0;
	public static int  Minute        = 0;
	public static double  Temp       = 0;
	public static double  Tag        = 0;
	
	public ChartDB(Context context)
	{
		super(context);
	}
	
	public static void InsertData()
	{
		
		Log.d("Morven", "Select_Therm_ID22:"+Therm_UUID);
		
		ContentValues args = new ContentValues();
		args.put("THERM_UUID", Therm_UUID);
		args.put("DATE", Date);
		args.put("HOUR", Hour);	
		args.put("MINUTE", Minute);	
		args.put("TEMP", Temp);	
		args.put("TAG", Tag);
		// Each call adds a new row even when one with the same thermometer and time already
		// exists; Save then updates all such rows at once.
		Database.insert("CHART", null, args);
		args.clear();
	}
	
	public static void DeleteData(String UUID)
	{
		// Removes all CHART rows of the given thermometer, whatever their date.
		Database.delete("CHART", "THERM_UUID=?", new String[] {String.valueOf(UUID)});
	}
	
	/**
	 * Writes the staged static fields over matching rows; when none match nothing is written, so
	 * new readings go through InsertData.
	 */
	public void Save(){
		ContentValues args = new ContentValues();
		args.put("THERM_UUID",Therm_UUID);
		args.put("DATE",Date);
		args.put("HOUR", Hour);	
		args.put("MINUTE", Minute);	
		args.put("TEMP", Temp);	
		args.put("TAG", Tag);
		// Overwrites the CHART row of this thermometer at this DATE, HOUR and MINUTE.
		Database.update("CHART", args, "THERM_UUID=? AND DATE=? AND HOUR=? AND MINUTE=?", new String[] {String.valueOf(Therm_UUID), String.valueOf(Date), String.valueOf(Hour), String.valueOf(Minute)});
		args.clear();
	}
	
	// Returns the readings in time order, with empty 15-minute slots filling the gaps between them
	public static  ArrayList<HashMap<String,Object>> Select(String UUID, int Now_Date_int, int Chart_Days)
	{
		ArrayList<HashMap<String,Object>> Chart_Values = new ArrayList<HashMap<String, Object>>();
		
		int Offset_Days = Chart_Days ;
	  
		// Offset_Date, Offset_Hour and Offset_Min mark the last slot emitted. The first day starts
		// at the hour Variable.GatHour gives, on the date Variable.GatOddDateInt gives for the
		// negated day count.
		int Offset_Date = Variable.GatOddDateInt(Offset_Days * -1);
		int Offset_Hour = Variable.GatHour();
		int Offset_Min = 0;

	  	// Rows are limited to DATE between that start and Now_Date_int, both inclusive, and sorted
	  	// so the gap filling below only moves forward.
	  	Cursor cursor=Database.query("CHART", new String[] {"DATE", "HOUR", "MINUTE","TEMP", "TAG"}, "THERM_UUID=? AND ( DATE >= "+Offset_Date+" AND DATE <= "+Now_Date_int+" ) ", new String[] {String.valueOf(UUID)}, null, null, "DATE ASC, HOUR ASC, MINUTE ASC");
		if(cursor.moveToFirst()){
			for(int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				 
				 int Found_DATE       = cursor.getInt(cursor.getColumnIndex("DATE"));
				 int Found_HOUR = cursor.getInt(cursor.getColumnIndex("HOUR"));
				 int Found_MINUTE     = cursor.getInt(cursor.getColumnIndex("MINUTE"));
				 
				 // A reading on a later date first finishes the current day and fills every whole
				 // day up to the reading's date.
				 if(Offset_Date != Found_DATE)
				 {
					 while(Offset_Date < Found_DATE)
					 {
					
						 if(Offset_Hour == -1)
						 {
							 Offset_Hour = 0;
							 Offset_Min = -1;
						 }

						 while(Offset_Hour<24)
						 {
							 
							// Slots are :00, :15, :30 and :45. An Offset_Min of -1 means :00 is
							// still to be emitted, and 30 is the last value that enters the loop,
							// producing :45.
							while(Offset_Min+15 <= 45)
							{
								//NULL
								if(Offset_Min == -1)
								{
									Offset_Min = 0;
								}
								else
								{
									if(Offset_Min%15 != 0)
									{
										// Off-grid minutes from a real reading snap down to the
										// quarter before 15 is added, so after a reading at :20
										// the slots emitted are :30 and :45.
										Offset_Min = (int)Math.floor(((Offset_Min/15)))*15;
									}
									Offset_Min += 15;
								}
								
								HashMap<String,Object> Hmap = new HashMap<String, Object>();
								 
								String xD = String.valueOf(Offset_Date);
								// DATE must have eight digits laid out as year, month and day, or
								// substring throws.
								String Date_item = xD.substring(0, 4) + "/" + xD.substring(4, 6) + "/" + xD.substring(6, 8);
	
								String xT = Variable.SetIntegerPlace(Offset_Hour,2)+":"+Variable.SetIntegerPlace(Offset_Min,2);
								 
								Hmap.put("date", Date_item);
								Hmap.put("time", xT);
								// Placeholders carry value 0 and the String tag "-1", while real
								// readings carry their TEMP and an integer TAG; dataX is the list
								// index, so x runs 0, 1, 2 with no gaps.
								Hmap.put("dataY", 0);
								Hmap.put("dataX", Chart_Values.size());
								Hmap.put("tag", "-1");
								Chart_Values.add(Hmap);
							}
							
							Offset_Hour++;
				 
							Offset_Min = -1;
						 }
						   
						 Offset_Hour = -1;
						 Offset_Min = 0; 
						 
						 // The next date is recomputed from the decremented day count rather than
						 // by adding a day to Offset_Date, and that day starts unstarted.
						 Offset_Days--;
						 
						 Offset_Date = Variable.GatOddDateInt(Offset_Days*-1);
						   
					 }
					
					// Reaching the reading's date leaves that day unstarted, so the hour filling
					// below begins at 00:00.
					Offset_Hour = -1;
					Offset_Min = 0;  
 
				 }
 
				
				// A day not yet started begins at hour 0 with :00 pending, also when the reading
				// lies in hour 0.
				if(Offset_Hour == -1)
				{
					Offset_Hour = 0;
					Offset_Min = -1;
				}
				
				if(Offset_Hour != Found_HOUR) //找小時
				{
					if( !( Offset_Hour == -1 && Found_MINUTE == 0 ) )
					{	
						// Each hour before the reading's hour gets its remaining quarter slots;
						// when Offset_Hour is already past Found_HOUR nothing is filled and the
						// reading is appended as it stands.
						while(Offset_Hour < Found_HOUR)
						{	
							 while(Offset_Min+15 <= 45)
							 {

									//NULL
									if(Offset_Min == -1)
									{
										Offset_Min = 0;
									}
									else
									{
										//正常值
										if(Offset_Min%15 != 0)
										{
											Offset_Min = (int)Math.floor(((Offset_Min/15)))*15;
										}
										
										 
										Offset_Min += 15;
										
									}
									 
									HashMap<String,Object> Hmap = new HashMap<String, Object>();
									 
									String xD = String.valueOf(Offset_Date);
									String Date_item = xD.substring(0, 4) + "/" + xD.substring(4, 6) + "/" + xD.substring(6, 8);
		
									String xT = Variable.SetIntegerPlace(Offset_Hour,2)+":"+Variable.SetIntegerPlace(Offset_Min,2);
									 
									Hmap.put("date", Date_item);
									Hmap.put("time", xT);
									Hmap.put("dataY", 0);
									Hmap.put("dataX", Chart_Values.size());
									Hmap.put("tag", "-1");
									Chart_Values.add(Hmap);
							}
							 
							Offset_Hour++;
							
							Offset_Min = -1;
						}
					
					}
					 
				}
				 
				
				if(Offset_Hour == Found_HOUR)  //分
				{
					 
					 // This is the next slot after the current minute, so 15 gives 30 and -1 (:00
					 // pending) gives 0. Filling runs only when the reading lies beyond that slot.
					 int Next_Min = (int)Math.floor((Offset_Min/15.0))+1;
					  Next_Min = Next_Min * 15;
					 
					  
					 // Example: with :00 pending and a reading at :40, Next_Min is 0, so :00, :15
					 // and :30 are emitted and the loop stops at 45.
					 if( Next_Min < Found_MINUTE)
					 {
						 Offset_Min = Next_Min;
						 while( Offset_Min < Found_MINUTE)
						 {
							 if(Offset_Min%15 != 0)
							 {
								 Offset_Min = ((int)Math.floor((Offset_Min/15))+1)*15;
							 }						  
							 
									HashMap<String,Object> Hmap = new HashMap<String, Object>();
										 
									String xD = String.valueOf(Offset_Date);
									String Date_item = xD.substring(0, 4) + "/" + xD.substring(4, 6) + "/" + xD.substring(6, 8);
			
									String xT = Variable.SetIntegerPlace(Offset_Hour,2)+":"+Variable.SetIntegerPlace(Offset_Min,2);
									 
									Hmap.put("date", Date_item);
									Hmap.put("time", xT);
									Hmap.put("dataY", 0);
									Hmap.put("dataX", Chart_Values.size());
									Hmap.put("tag", "-1");
									Chart_Values.add(Hmap);
									  
									Offset_Min = Offset_Min + 15;
						 }
										   
					}
				}

				 HashMap<String,Object> hmap = new HashMap<String, Object>();
					
				//日期
				String xD = String.valueOf(cursor.getInt(cursor.getColumnIndex("DATE")));
				String Date_item = xD.substring(0, 4) + "/" + xD.substring(4, 6) + "/" + xD.substring(6, 8);
				 
				
				//時間
				String xT = Variable.SetIntegerPlace(cursor.getInt(cursor.getColumnIndex("HOUR")),2) + ":" + Variable.SetIntegerPlace(cursor.getInt(cursor.getColumnIndex("MINUTE")),2);
				 
				hmap.put("date", Date_item);
				hmap.put("time", xT);
				
				hmap.put("dataY",cursor.getFloat(cursor.getColumnIndex("TEMP")));
				hmap.put("dataX",Chart_Values.size());
				hmap.put("tag", cursor.getInt(cursor.getColumnIndex("TAG")));
				Chart_Values.add(hmap);
  
				// The reading becomes the last emitted slot, so the next row's filling starts
				// right after it.
				Offset_Date = cursor.getInt(cursor.getColumnIndex("DATE"));

				Offset_Hour = cursor.getInt(cursor.getColumnIndex("HOUR"));
				  
				Offset_Min = cursor.getInt(cursor.getColumnIndex("MINUTE"));

				
			}
				
		}
		
		// With no matching rows the returned list is empty.
		cursor.close();
		
		return Chart_Values;
	}
}
