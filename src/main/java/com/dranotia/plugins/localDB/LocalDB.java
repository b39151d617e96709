/*
 * Cordova plugin that gives the web layer the stored solution list. execute dispatches on the
 * action name, opens a SolutionDBManager on the plugin context and answers through the callback.
 * "queryDB" returns every row as JSON through querySolutions, "deleteRow" drops the saved-job
 * entry and the table rows for a location, and "dbVersion" reports the schema version. The context
 * comes from setContext or, on the first execute, from the Cordova activity.
 */
package com.dranotia.plugins.localDB;

import android.content.Context;
import android.util.Log;

import com.dranotia.plugins.savedJobs.SavedJobIndex;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDB extends CordovaPlugin{
	private static String TAG = "LocalDB";
	private Context context;
	private SolutionDBManager solutionDb;
	
	/**
	 * Builds {"solutions":[{name, location, icon, canDelete}, ...]}; the array is attached before
	 * it is filled, so an empty table still yields the key with an empty array.
	 */
	public JSONObject querySolutions(String error, String data) throws JSONException {
		
		JSONObject json = new JSONObject();
		JSONArray itemsArray = new JSONArray();
		json.put( "solutions", itemsArray );
		
		solutionDb = new SolutionDBManager(context);
		ArrayList<Solution> solutions = solutionDb.getAllSolutions();
		
		
		for (Solution solution : solutions) {
			JSONObject obj = new JSONObject();
			obj.put("name", solution.getName());
			obj.put("location", solution.getLocation());
			obj.put("icon", solution.getIcon());
			obj.put("canDelete",solution.getCanDelete());
			itemsArray.put(obj);
		}
		
		return json;
	}
	
	
	public void setContext(Context context){
		this.context = context;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Stays false only for an unrecognised action, and then no callback result is sent.
		boolean result = false;
		
		if(context == null){
			context = this.cordova.getActivity();
		}
		
		solutionDb = new SolutionDBManager(context);

		JSONObject json = new JSONObject();
		PluginResult.Status status = PluginResult.Status.OK;
		String callback_params = "";

		if ( action.equals( "queryDB" ) ) {
			result = true;
			try {
				
				String error_param = args.getString(0);
				String data_param = args.getString(1);
				
				json = querySolutions(error_param, data_param);
				Log.d( TAG, "Returning " + json.toString() );
			} catch ( JSONException je ) {
				Log.d( TAG, "Got JSON exception during the queryDB action: " + je.getMessage() );
				status = PluginResult.Status.ERROR;
				result = true;
			}
			callbackContext.sendPluginResult( new PluginResult( status, json ) );
		} else if ( action.equals( "deleteRow" ) ) {
			try {
				result = true;
				// get solution location from JSON
				String solLocation = args.getString(0);
				
				// remove file:// and /index.htm from location
				callback_params = solLocation.replace("file://","");
				callback_params = callback_params.replace("/index.htm", "");

				ArrayList<Solution> solutions = solutionDb.getAllSolutions();
				String solutionName = "";
				// The first row whose stored location equals the argument exactly supplies the
				// name; with no match the name stays empty.
				for(int i = 0;i < solutions.size(); i++){
					Solution sol = solutions.get(i);
					if(sol.getLocation().equals(solLocation)){
						solutionName = sol.getName();
						break;
					}
				}

				SavedJobIndex.getInstance(context).removeSolution(solutionName);

				// False means no row had that location, and the error text then replaces the
				// stripped path.
				if(solutionDb.deleteSolutionByLocation(solLocation) != true){
					status = PluginResult.Status.ERROR;
					callback_params = "Failed to remove the solution from the database";
				}
			} catch ( JSONException je ) {
				Log.d( "localDB : deleteRow", "Got JSON Exception " + je.getMessage() );
				status = PluginResult.Status.ERROR;
				result = true;
			}
			callbackContext.sendPluginResult( new PluginResult( status, callback_params ) );

		} else if ( action.equals( "dbVersion" ) ) {
			result = true;

			int dbVersionNum = solutionDb.getDbVersion();
			callbackContext.sendPluginResult( new PluginResult( status, dbVersionNum ) );
		}

		return result;
	}
}
