/*
 * Cordova plugin that drives the shared ProgressDialogHelper from JavaScript: "show" opens an
 * indeterminate dialog with data[0].message, "message" changes its text, and any other action
 * dismisses the dialog if it is showing. Every call reports OK or ERROR through the callback and
 * returns true.
 */
package com.dranotia.plugins.spinner;

import com.dranotia.socomo.ProgressDialogHelper;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class Spinner extends CordovaPlugin
{
	public static final String SHOW_ACTION = "show";
	public static final String MESSAGE_ACTION = "message";
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
	{
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		ProgressDialogHelper progress = ProgressDialogHelper.getInstance();
		progress.setActivity(cordova.getActivity());
		
		try
		{
			// contains tests whether action is a substring of "show", so "" or "sh" also shows the
			// dialog.
			if (SHOW_ACTION.contains(action))
			{
				progress.showIndeterminate(data.getJSONObject(0).getString("message"));
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if (MESSAGE_ACTION.contains(action))
			{
				progress.updateMessage(data.getJSONObject(0).getString("message"));
				result = new PluginResult(PluginResult.Status.OK);
			}
			else
			{
				if (progress.isShowing())
				{
					progress.dismiss();
				}
				result = new PluginResult(PluginResult.Status.OK);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A missing data[0] or message key ends here, with the exception text as the error.
			result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
		}
		
		callbackContext.sendPluginResult(result);
		return true;
	}
}
