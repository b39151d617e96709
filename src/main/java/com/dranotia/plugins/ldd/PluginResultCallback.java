/*
 * Turns a job result string into a Cordova plugin result sent through the stored plugin's callback
 * context.
 */
package com.dranotia.plugins.ldd;

import org.apache.cordova.api.PluginResult;

public class PluginResultCallback implements JobResultListener
{
	public PluginResultCallback(LDDPlugin pPlugin)
	{
		plugin = pPlugin;
	}
	
	@Override
	public void onResult(String result)
	{
		// Only the exact text "Success" counts as OK; any other string goes back as the error
		// message, and a null result throws here.
		if (result.equals("Success"))
        {
           plugin.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK)); 
        }
        else
        {
           plugin.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, result));
        }
	}
	
	final LDDPlugin plugin;
}
