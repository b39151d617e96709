/*
 * SQLiteOpenHelper that creates one table from a column list the caller supplies, and uses the
 * table name as the database file name too.
 */
package com.dranotia.plugins.localDB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	private String tableName;
	private String columns;
	public LocalDBHelper(Context context, String tableName, String columns, int version) {
		super(context, tableName, null, version);
		this.tableName = tableName;
		this.columns = columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With the column list from SolutionDBManager this yields "CREATE TABLE Solution
		// (solution_name TEXT, ...);"; a failure is only logged.
		String createTable = "CREATE TABLE " + tableName + " (";  
		createTable +=columns + ");";
		try{
			db.execSQL(createTable);
		}catch(SQLException se){
			Log.d(TAG, se.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade has been called");
		Log.d(TAG, "old version: " + oldVersion);
		Log.d(TAG, "new version: " + newVersion);
	}

}
