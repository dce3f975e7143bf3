/*
 * Opens app_control.db, whose apprunning table maps a package name to an integer type. Upgrading
 * from version 1 to 2 copies all rows into memory, recreates the table and writes them back with
 * replace.
 */
package com.master.booster.service2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class AppControlDbHelper extends SQLiteOpenHelper{
	
	public AppControlDbHelper(Context context) {
		super(context, "app_control.db", null, 2);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE apprunning (p_name TEXT PRIMARY KEY,p_type INTEGER);");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1 && newVersion == 2){
			Cursor cursor = null;
			try{
				// A failed query, such as one on a missing table, leaves cursor null and the table
				// is simply recreated empty.
				cursor = db.query("apprunning", null, null, null, null, null, null);
			}catch(Exception e){
				
			}
			HashMap<String, Integer> data = new HashMap<String, Integer>();
			if(cursor != null){
				if(cursor.getCount() > 0){
					int pPkgNameIndex = cursor.getColumnIndex("p_name");
					int pTypeIndex = cursor.getColumnIndex("p_type");
					while(cursor.moveToNext()){
						// Duplicate names collapse to the last row read.
						data.put(cursor.getString(pPkgNameIndex), cursor.getInt(pTypeIndex));
					}
				}
				cursor.close();
			}
			db.execSQL("DROP TABLE IF EXISTS apprunning");
			onCreate(db);
			for(String pkgName : data.keySet()){
				ContentValues cv = new ContentValues();
				cv.put("p_name", pkgName);
				cv.put("p_type", data.get(pkgName));
				db.replace("apprunning", null, cv);
			}
			
		}
	}

}
