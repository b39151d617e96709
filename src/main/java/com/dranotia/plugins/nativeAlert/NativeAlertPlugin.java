/*
 * Cordova plugin that shows a native alert and answers with the button pressed. execute reads the
 * title, message and button labels from the first argument object, then blocks in
 * AlertRequest.showAndWait until the user clicks, and sends "ok" or "cancel" back. Every path
 * returns true whatever the action name.
 */
package com.dranotia.plugins.nativeAlert;

import android.app.Activity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAlertPlugin extends CordovaPlugin {
	
	private Activity activity;

	public AlertRequest createAlert(Activity activity){
		return new AlertRequest(activity);
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

		// default status
		PluginResult.Status status = PluginResult.Status.OK;
		String message = "";
		
		if(activity == null){
			activity = this.cordova.getActivity();
		}
		
		String title;
		String cancelBtnLabel;
		String okBtnLabel;
		String alertMessage;
		
		try{
			JSONObject params = args.getJSONObject(0);
			// optString gives an empty string for a missing key, and only the text "null" makes
			// AlertRequest leave out the cancel button.
			cancelBtnLabel = params.optString("cancel");
			title = params.optString("title");
			// A missing "ok" or "message" throws here and is reported as JSON_EXCEPTION.
			okBtnLabel = params.getString ("ok");
			alertMessage = params.getString("message");
		}catch(JSONException je){
			je.printStackTrace();
			status = PluginResult.Status.JSON_EXCEPTION;
			callbackContext.sendPluginResult(new PluginResult(status));
			return true;
		}
		
		try{
			AlertRequest request = createAlert(activity);
			request.showAndWait(title,alertMessage, okBtnLabel, cancelBtnLabel);
			message = request.getResult();
		}catch(Exception e){
			message = e.getMessage();
			status = PluginResult.Status.ERROR;
			callbackContext.sendPluginResult(new PluginResult(status,message));
			return true;
		}

		callbackContext.sendPluginResult(new PluginResult(status,message));
		
		return true;
	}

}
