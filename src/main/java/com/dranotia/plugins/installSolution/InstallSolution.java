package com.dranotia.plugins.installSolution;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dranotia.socomo.ProgressDialogHelper;
import com.dranotia.socomo.plugin.SolutionInstaller;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class InstallSolution extends CordovaPlugin {

    private Activity activity;

    /**
     * Creates the installer used for the solution uri.
     * @param context - Activity instance
     * @return a new installer for the activity
     */
    public SolutionInstaller createInstaller(Activity context)
    {
        return new SolutionInstaller(context);
    }

    /**
     * Sets the activity to use; execute falls back to the Cordova activity when none is set.
     * @param context - Activity instance
     */
    public void setActivity(Activity context){
        activity = context;
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        // Returns the execution result
        String result = "";
        PluginResult.Status status = PluginResult.Status.OK;

        try
        {
            // This sits inside the try block, so a failure to get the activity or its intent still
            // sends an OK reply with an empty result.
            if(activity == null) activity = cordova.getActivity();

            // Gets the intent that started the activity
            Intent intent = activity.getIntent();
            // Gets the intent data if there is any data associated with it
            Uri data = intent.getData();

            // Handles the data if it exists
            if (data != null) {

                // Installs the solution with the uri and sends the appropriate result
                if (createInstaller(activity).installSolution(data)) {
                    // The result is "install" only when the installer succeeds. Every other path
                    // sends OK with an empty string.
                    result = "install";
                }

                // Resets the data
                intent.setData(null);
                // Dismisses the progress dialog
                ProgressDialogHelper.getInstance().dismiss();

                // Returns the result
                callbackContext.sendPluginResult(new PluginResult(status, result));

            } else {
                callbackContext.sendPluginResult(new PluginResult(status, result));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callbackContext.sendPluginResult(new PluginResult(status, result));
        }

        return true;
    }
}
