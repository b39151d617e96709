/*
 * Cordova plugin that reads "path" from the first argument and appends "/manifest.json". It hands
 * that path and the Cordova activity to SolutionExpirationChecker, then replies OK with the
 * checker's message. An empty path or a JSON error sends ERROR instead. execute ignores the action
 * name and always returns true.
 */
package com.dranotia.plugins.expirationValidator;

import android.util.Log;

import com.dranotia.plugins.nativeAlert.AlertRequest;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpirationValidatorPlugin extends CordovaPlugin {

    private final String tag = "ExpirationValidatorPlugin";

    /**
     * Shows a blocking alert with a single "Ok" button and returns true only when the alert's
     * result is exactly "ok". A null or different result gives false, but an exception while
     * creating or showing the alert is logged and gives true.
     */
    protected boolean confirmExpirationAlert(String message, String title) {
        boolean result = true;
        AlertRequest alert;
        try {
            alert = new AlertRequest(cordova.getActivity());
            alert.showAndWait(message, title, "Ok", null);
        }catch(Exception e){
            Log.e(tag, e.getMessage());
            return result;
        }

        String response = alert.getResult();
        if(response == null || !response.equals("ok")){
            result = false;
        }

        return result;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        PluginResult.Status status = PluginResult.Status.OK;
        PluginResult result = null;
        String solutionPath;
        SolutionExpirationChecker validator;

        try {
            JSONObject jsonObject = args.getJSONObject(0);
            solutionPath = jsonObject.getString("path");

            // A missing "path" key makes getString throw JSONException, so only the empty-string
            // case reaches the else branch.
            if (solutionPath != null && solutionPath.length() > 0) {

                // create a full path to the manifest
                solutionPath = solutionPath + "/manifest.json";

                // create an instance of manifest reader
                validator = new SolutionExpirationChecker(solutionPath, cordova.getActivity());
            }
            else {
                status = PluginResult.Status.ERROR;
                result = new PluginResult(status, "Argument solutionPath not found");
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(tag, "A JSON error occurred when attempting to retrieve the arguments");
            status = PluginResult.Status.ERROR;
            result = new PluginResult(status, "JSON error");
            callbackContext.sendPluginResult(result);
            return true;
        }

        // Status stays OK even for an expired solution, so callers must compare the message with
        // "valid" to detect expiry.
        result = new PluginResult(status, validator.getMessage());

        callbackContext.sendPluginResult(result);
        return true;
    }
}
