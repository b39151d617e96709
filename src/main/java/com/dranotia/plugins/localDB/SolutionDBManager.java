/*
 * Data access for the Solution table. The constructor builds a LocalDBHelper with a four-column
 * TEXT schema, and each method opens the database, runs one query, insert or delete, and closes it
 * again. getAllSolutions turns rows into Solution objects, insertSolution adds a row unless the
 * name is already stored, and deleteSolutionByLocation removes rows by exact location. The read
 * path depends on the column order of the schema.
 */
package com.dranotia.plugins.localDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SolutionDBManager{
	private LocalDBHelper dbHelper;

	public static final String TABLE_NAME = "Solution";
	public static final String COLUMN_NAME = "solution_name";
	public static final String COLUMN_LOCATION = "solution_location";
	public static final String COLUMN_ICON = "solution_icon";
	public static final String COLUMN_CAN_DELETE = "solution_can_delete";
	public static final int DB_VERSION = 1;

	public SolutionDBManager(Context context) {
		if(dbHelper == null){
			Log.d("SolutionDBManager", "dbHelper create");

			// This order fixes the positions 0 to 3 that getAllSolutions reads by index;
			// reordering it would swap fields in every Solution.
			String columns = COLUMN_NAME+" TEXT,";
			columns +=COLUMN_LOCATION+" TEXT,";
			columns +=COLUMN_ICON+" TEXT,";
			columns +=COLUMN_CAN_DELETE+" TEXT";
			dbHelper = new LocalDBHelper(context,TABLE_NAME,columns, DB_VERSION);
		}else{
			Log.d("SolutionDBManager", "dbHelper is not null");
		}

	}

	public ArrayList<Solution> getAllSolutions(){

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A null projection returns all columns in table order; an empty table gives an empty
		// list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();

		ArrayList<Solution> list = new ArrayList<Solution>();
		for(int i = 0;i < cursor.getCount(); i++){
			Solution solution = new Solution(cursor.getString(0), 
					cursor.getString(1), cursor.getString(2), cursor.getString(3));

			list.add(solution);

			cursor.moveToNext();
		}

		cursor.close();
		db.close();

		return list;
	}

	public boolean insertSolution(Solution solution){
		boolean result = false;
		SQLiteDatabase db;
		SQLiteDatabase dbf;
		try{
			db = dbHelper.getWritableDatabase();
			dbf = dbHelper.getReadableDatabase();
			Cursor solutionCursor = dbf.query(TABLE_NAME, new String[] { COLUMN_NAME }, COLUMN_NAME + "=?", new String[] { solution.getName() }, null, null, null, null);
			// Duplicates are judged by name only; an existing name returns true without inserting
			// or updating the row.
			if (solutionCursor.getCount() < 1) /*if there is no existing solution*/
			{
				Log.d("SolutionDBManager", "insert. solutionName: "+solution.getName()+" solutionLocation: "+solution.getLocation()+" solutionIcon: "+solution.getIcon()+" solutionCanDelete: "+solution.getCanDelete());
				
				ContentValues cv = new ContentValues();

				cv.put(COLUMN_NAME, solution.getName());
				cv.put(COLUMN_LOCATION, solution.getLocation());
				cv.put(COLUMN_ICON, solution.getIcon());
				cv.put(COLUMN_CAN_DELETE, solution.getCanDelete());

				long returnResult = db.insert(TABLE_NAME, null, cv);
				// insert reports failure as -1, which makes the method return false.
				if(returnResult == -1){
					Log.d("SolutionDBManager", "Failed to insert the solution into the database");
					return false;
				}
			}
			else
			{
				Log.d("SolutionDBManager", "solutoion "+solution.getName()+" already exists, not adding again ");
			}
			solutionCursor.close();
			db.close();
			dbf.close();
			result = true;
		}catch(SQLException se){

			Log.v("Insert into table error", se.getMessage());

			result = false;
		}

		return result;
	}

	public boolean deleteSolutionByLocation(String location) {
		
		String whereClause = COLUMN_LOCATION + "=?";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row whose location matches exactly, and returns true only if at least one
		// was removed.
		int deletedRows = db.delete(TABLE_NAME, whereClause, new String[] {location});
		db.close();
		
		// if rows were deleted, delete was successful
		return (deletedRows > 0);
	}
	public int getDbVersion(){
		// Returns the version passed to LocalDBHelper, so it changes only when DB_VERSION does.
		return DB_VERSION;
	}
}
