/*
 * Cordova plugin that answers the "hasBackCamera" action with an OK result when
 * SocomoUtil.hasCamera returns true for the activity, and an ERROR result otherwise. The activity
 * comes from setActivity if that was called before execute; otherwise it is taken from the Cordova
 * interface on the first execute and kept for later calls. Any other action sends no result and
 * returns false.
 */
package com.dranotia.plugins.deviceInformation;

import android.app.Activity;
import android.util.Log;

import com.dranotia.socomo.SocomoUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class DeviceInformationPlugin extends CordovaPlugin {

    private final String tag = "DeviceInformationPlugin";
    private Activity activity;

    /**
     * Returns whether the device has a back camera.
     */
    public boolean hasBackCamera(Activity context)
    {
        return SocomoUtil.hasCamera(context);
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

        PluginResult.Status status = PluginResult.Status.OK;
        boolean isValidAction = true;
        PluginResult result = null;

        // The fallback runs only while no activity is stored, so an activity injected through
        // setActivity takes precedence.
        if(activity == null) activity = cordova.getActivity();

        if (action.equals("hasBackCamera")) {
            boolean hasCamera = hasBackCamera(activity);
            if (hasCamera) {
                result = new PluginResult(status);
            } else {
                Log.e(tag, "Device does not have a back camera");
                status = PluginResult.Status.ERROR;
                result = new PluginResult(status);
            }
            callbackContext.sendPluginResult(result);
        }
        else {
            // Returning false without sending a result lets Cordova report the action as invalid.
            isValidAction = false;
        }

        return isValidAction;

    }
}
