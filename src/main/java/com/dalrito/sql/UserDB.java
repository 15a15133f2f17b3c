package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrito.library.Variable;
import com.dalrito.tempmonitor.R;

/**
 * One row of the USER table. A row whose NAME is empty counts as a free slot: InsertData reuses
 * it, DeleteData returns a row to it, and the counts skip it.
 */
public class UserDB extends DataBaseClass {

	public int      id;
	public String   Name     = "";
	public String   Birthday = "";
	public String   Blood    = "";

	/**
	 * Loads the row with this id. If no row matches, id is still set and the fields are empty
	 * strings.
	 */
	public UserDB(Context ctx, int ID){
		super(ctx);

		id=ID;
		Select(id);
	}

	/**
	 * Takes over the first free slot by loading it. No row is created. If no slot is free, id and
	 * the fields stay as they were. The slot only counts as used once Save writes a non-empty
	 * Name.
	 */
	public void InsertData(){
		Cursor c = Database.query( "USER",                                // The table to query
								   new String[] { "_id" },                // The columns to return
								   "Name = ''",                          // The columns for the WHERE clause
								   null,                                  // The values for the WHERE clause
								   null,                                  // don't group the rows
								   null,                                  // don't filter by row groups
								   "1"                                    // The sort order
								 );

		if(c.moveToFirst()) {
			id=c.getInt( c.getColumnIndex("_id") );
			Select(id);
		}
		c.close();
	}
	
	/**
	 * Blanks the row instead of deleting it, so InsertData can reuse the slot. It also overwrites
	 * the image stored as "User" + id with the default picture. Needs Variable.NowActivity to be
	 * set.
	 */
	public static void DeleteData(int user_id){
		ContentValues updateValues = new ContentValues();
		
		updateValues.put("NAME", "");
		updateValues.put("BIRTHDAY", "");
		updateValues.put("BLOOD", "");
		Database.update("USER", updateValues, "_id=" + user_id, null);
		updateValues.clear();

		Bitmap bmp = BitmapFactory.decodeResource(Variable.NowActivity.getResources(), R.drawable.home_user_default);
		Variable.saveImgToSD(bmp, "User" + user_id);
	}

	/**
	 * Writes only to the existing row with this id. If none matches, nothing is stored.
	 */
	public void Save(){
		ContentValues updateValues = new ContentValues();

		updateValues.put("NAME"    , Name    );
		updateValues.put("BIRTHDAY", Birthday);
		updateValues.put("BLOOD"   , Blood   );

		Database.update( "USER", updateValues, "_id=" + id, null );
		updateValues.clear();
	}

	/**
	 * Returns true when the row exists. On a miss, id still takes user_id and the fields are
	 * cleared, so no data from the previous user remains.
	 */
	public boolean Select(int user_id){

		Cursor c = Database.query( "USER",                                // The table to query
								   new String[] { "NAME",
												  "BIRTHDAY",
												  "BLOOD"
										        },                         // The columns to return
								   "_id=" + user_id,                      // The columns for the WHERE clause
								   null,                                  // The values for the WHERE clause
								   null,                                  // don't group the rows
								   null,                                  // don't filter by row groups
								   null,                                  // The sort order
								   "1"                                    // The limit

								  );
		if(c.moveToFirst()) {

			id=user_id;

			Name     = c.getString(c.getColumnIndex("NAME" ));
			Birthday = c.getString(c.getColumnIndex("BIRTHDAY" ));
			Blood    = c.getString(c.getColumnIndex("BLOOD" ));
			
			c.close();
			return true;
		}

		id=user_id;

		Name     = "";
		Birthday = "";
		Blood    = "";

		c.close();
		return false;
	}

	/**
	 * Number of occupied slots, meaning rows with a non-empty NAME.
	 */
	public static int GetCount(){

		Cursor c = Database.query( "USER",                                // The table to query
				                   null,                                  // The columns to return
								   "Name != ''",                          // The columns for the WHERE clause
								   null,                                  // The values for the WHERE clause
								   null,                                  // don't group the rows
								   null,                                  // don't filter by row groups
								   null                                   // The sort order
								 );

		int count=c.getCount();
		c.close();
		return count;
	}

	/**
	 * Each entry is {id as text, name}. The array is empty when no slot is occupied.
	 */
	public static String[][] GetAllName(){

		Cursor c = Database.query( "USER",                                // The table to query
				                   new String[] { "_id", "NAME" },        // The columns to return
								   "Name != ''",                          // The columns for the WHERE clause
								   null,                                  // The values for the WHERE clause
								   null,                                  // don't group the rows
								   null,                                  // don't filter by row groups
								   null                                   // The sort order
								 );

		String[][] StrArry = new String [c.getCount()][2];

		for(int i=0; i<c.getCount(); i++) {
			c.moveToPosition(i);
			
			StrArry[i][0]=c.getString( c.getColumnIndex("_id") );
			StrArry[i][1]=c.getString( c.getColumnIndex("NAME") );
		}
		c.close();

		return StrArry;
	}

	/**
	 * Null when no row has this id.
	 */
	public static String Select_Name(int user_id){
		String Name=null;

		Cursor c = Database.query( "USER",                                // The table to query
								   new String[] { "NAME" },               // The columns to return
								   "_id=" + user_id,                      // The columns for the WHERE clause
								   null,                                  // The values for the WHERE clause
								   null,                                  // don't group the rows
								   null,                                  // don't filter by row groups
								   null,                                  // The sort order
								   "1"                                    // The limit

								 );
		
		if(c.moveToFirst()){
			Name = c.getString(c.getColumnIndex("NAME" ));
		}
		else {
			Name=null;
		}

		c.close();		
		return Name;
	}
}
