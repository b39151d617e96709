package com.dranotia.plugins.protect;

import com.dranotia.socomo.PendingFileTracker;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that passes "add" and "clear" to PendingFileTracker and reports its boolean
 * result as OK or ERROR.
 */
public class FileProtectPlugin extends CordovaPlugin {
	
	private PluginResult clear(){
		return toPluginResult(PendingFileTracker.getInstance().deletePending());
	}
	private PluginResult add(String pending){

		return toPluginResult(PendingFileTracker.getInstance().addPendingPath(pending));
	}
	private PluginResult toPluginResult(boolean saved){
		return (saved) ? new PluginResult(PluginResult.Status.OK) : new PluginResult(PluginResult.Status.ERROR);
	}
	
	/**
	 * Plugin Manager Entry Point for FileProtectPlugin operations
	 * @param action The action that is to be handled 
	 * @param args The data for the action,typically in JsonArray format
	 * @param actionCallBack The Callback to be used for return information
	 * @return always true; failures are reported through the callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext actionCallBack) {
		PluginResult result = null;
		try{
			// Action names match case-insensitively. Any other action gets an ERROR result, but
			// execute still returns true.
			if(action.equalsIgnoreCase("add")){
				// Throws JSONException when args is empty; that is reported as ERROR below.
				String fileToMarkAsPending = args.getString(0);
				result = add(fileToMarkAsPending);
			}else if(action.equalsIgnoreCase("clear")){
				result = clear();
			}else{
				result = new PluginResult(PluginResult.Status.ERROR);
			}
		}catch(JSONException e){
			result = new PluginResult(PluginResult.Status.ERROR);
			e.printStackTrace();
		}
	    actionCallBack.sendPluginResult(result);
		return true;
	}
}
