/*
 * Bridges a Cordova call to the text box dialog. execute reads form parameters from the first JSON
 * argument and shows the dialog through a TextBoxDialogRunner. It then sends back an object
 * holding the entered text and the clicked button label. The action name is ignored, so every
 * action shows the dialog. Parse failures reply with JSON_EXCEPTION or ERROR, later failures with
 * ERROR carrying the exception message, and execute returns true in every case.
 */
package com.dranotia.plugins.textBox;

import android.app.Activity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextBoxPlugin extends CordovaPlugin {

    // keys of the result object
    private final String buttonType = "button";
    private final String textType = "text";

    /**
     * Settable through setActivity; when still null at execute, it is filled from
     * cordova.getActivity and kept for later calls.
     */
    private Activity activity;

    /**
     * Each call creates a new runner; a subclass can override this to supply a different one.
     */
    public TextBoxDialogRunner createDialogRunner(Activity activity) {
        return new TextBoxDialogRunner(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Shows the text box dialog and sends its result to the callback.
     *
     * @param action the action name (not used)
     * @param args Array of arguments for the plugin
     * @param callbackContext The callbackContext for the solution
     * @return always true
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        JSONObject formParams = new JSONObject();
        PluginResult.Status status = PluginResult.Status.OK;

        // get the form parameters
        String title;
        String message;
        String defaultValue;
        String placeholder;
        String buttonLabel1;
        String buttonLabel2;
        String buttonLabel3;
        boolean valueRequired;
        try {
            // getJSONObject(0) throws JSONException when the array is empty or its first element
            // is not an object.
            formParams = args.getJSONObject(0);
            // optString yields an empty string for a missing key, which the dialog treats as no
            // message or no button; optBoolean defaults to false.
            title = formParams.optString("title");
            message = formParams.optString("message");
            defaultValue = formParams.optString("defaultValue");
            placeholder = formParams.optString("placeholder");
            buttonLabel1 = formParams.optString("buttonLabel1");
            buttonLabel2 = formParams.optString("buttonLabel2");
            buttonLabel3 = formParams.optString("buttonLabel3");
            valueRequired = formParams.optBoolean("valueRequired");
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String errMess = e.getMessage();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errMess));
            return true;
        }

        // fill in the form and get the results
        String[] results;
        JSONObject dialogResults;
        try {
            if (activity == null) {
                // the activity hasn't been set yet, use the default
                activity = cordova.getActivity();
            }
            TextBoxDialogRunner formRunner = createDialogRunner(activity);

            // Blocks the calling thread until the dialog's button click or dismiss wakes the
            // runner's lock.
            results = formRunner.showDialog(title, message, defaultValue, placeholder, 
                    buttonLabel1, buttonLabel2, buttonLabel3, valueRequired);
            dialogResults = new JSONObject();
            // Either result may be null if the dialog closed without a button; put with a null
            // value leaves that key out of the object.
            dialogResults.put("text", results[0]);
            dialogResults.put("button", results[1]);
        } catch (Exception e) {
            e.printStackTrace();
            String errMess = e.getMessage();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errMess));
            return true;
        }

        callbackContext.sendPluginResult(new PluginResult(status, dialogResults));
        return true;
    }
}
