/*
 * Cordova plugin that gives JavaScript the user's default settings and opens the Settings screen
 * to edit them. "getSystemSettings" loads the default SharedPreferences into prefs and answers
 * with getSettingsJson; "setSystemSettings" answers OK with an empty string at once and then
 * starts Settings, so the callback does not wait for the user's edits.
 */
package com.dranotia.plugins.systemInformation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInformationPlugin extends CordovaPlugin
{
	//Preference Keys
	private static final String EMAIL_KEY = "com.example.app.email";
	private static final String NAME_KEY = "com.example.app.name";
	private static final String DATE_FORMAT_KEY = "com.example.app.dateFormat";
	private static final String DATE_KEY = "com.example.app.date";
	private static final String TIME_KEY = "com.example.app.time";	
	
	private static final int SETTINGS_REQUEST_CODE = 567382;
	SharedPreferences prefs;
	/**
	 * Stored date format values are indexes into this array; index 0 is also the default when none
	 * is stored, and Settings shows the same strings as summaries.
	 */
	public static final String[] DATE_FORMATS = {"MM-DD-YYYY","DD-MM-YYYY"};

	public CallbackContext callbackContext;
	/**
	 * prefs is assigned only in execute's getSystemSettings branch, so that must run before this
	 * is called. The date and time flags are sent as the strings "true" or "false", defaulting to
	 * "true" when unset.
	 */
	public JSONObject getSettingsJson()
	{
		JSONObject settings = new JSONObject();
		
		try
		{
			settings.put("name", prefs.getString(NAME_KEY, ""));
			settings.put("email", prefs.getString(EMAIL_KEY, ""));
			String format = prefs.getString(DATE_FORMAT_KEY, "0");
			settings.put("dateFormat", DATE_FORMATS[Integer.parseInt(format)]);
			String date = "false";
			String time = "false";
			Boolean timeValue = prefs.getBoolean(TIME_KEY, true);
			Boolean dateValue = prefs.getBoolean(DATE_KEY, true);
			if(dateValue)
				date = "true";
			else
				date = "false";
			if(timeValue)
				time = "true";
			else
				time = "false";
			settings.put("date", date);
			settings.put("time", time);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return settings;
	}


	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callback)
	{
		if(action.equals("getSystemSettings"))
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
			PluginResult result = new PluginResult(PluginResult.Status.OK, getSettingsJson());
			callback.sendPluginResult(result);
		}
		if(action.equals("setSystemSettings"))
		{
			PluginResult result = new PluginResult(PluginResult.Status.OK, "");
			callback.sendPluginResult(result);
			Intent settingsMenu = new Intent(cordova.getActivity(), Settings.class);
			cordova.getActivity().startActivity(settingsMenu);
		}

		// Unknown actions still return true but send no result to the callback.
		return true;
	}
}
