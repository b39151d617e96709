/*
 * Cordova plugin that checks whether a file's content matches a requested type. execute reads
 * "fileType" and "filePath" from the first argument and opens the path through openFile. It passes
 * the stream to FileValidator.matchesType and replies OK with the file path on a match, or ERROR
 * with "false" otherwise. Missing arguments, an unopenable file, JSON errors and read errors each
 * send ERROR with their own message. Every path through execute sends one result and returns true,
 * whatever the action name.
 */
package com.dranotia.plugins.fileValidator;

import android.app.Activity;
import android.util.Log;

import com.external.plugins.print.FileValidator;
import com.dranotia.socomo.SocomoUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileValidatorPlugin extends CordovaPlugin {

    private Activity activity;
    private final String tag = "FileValidatorPlugin";

    /**
     * Uses the activity field, so setActivity or a prior execute must have set it. Returns null
     * instead of throwing when SocomoUtil reports FileNotFoundException.
     */
    public InputStream openFile(String fileName) {

        InputStream stream = null;
        try {
            stream = SocomoUtil.openInputStream2(fileName, activity);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(tag, "The file was not found");
        }
        return stream;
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
        PluginResult result = null;
        String fileType;
        String fileName;
        InputStream fileStream;

        // Fills the activity only when setActivity has not provided one, so an injected activity
        // is kept.
        if(activity == null) activity = cordova.getActivity();

        try {
            JSONObject jsonObject = args.getJSONObject(0);
            fileType = jsonObject.getString("fileType");
            fileName = jsonObject.getString("filePath");

            // The type is checked before the path, so a call missing both reports only the
            // fileType error.
            if (fileType != null && fileType.length() > 0) {
                if (fileName != null && fileName.length() > 0) {
                    fileStream = openFile(fileName);
                    // A null stream from openFile becomes "File not found" and is never passed to
                    // the validator.
                    if (fileStream == null) {
                        status = PluginResult.Status.ERROR;
                        result = new PluginResult(status, "File not found");
                        callbackContext.sendPluginResult(result);
                        return true;
                    }
                }
                else {
                    status = PluginResult.Status.ERROR;
                    result = new PluginResult(status, "Argument filePath not found");
                    callbackContext.sendPluginResult(result);
                    return true;
                }
            }
            else {
                status = PluginResult.Status.ERROR;
                result = new PluginResult(status, "Argument fileType not found");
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

        try {
            // fileStream is definitely assigned here, because every branch of the first try that
            // leaves it unset sends a result and returns.
            boolean matches = FileValidator.getInstance().matchesType(fileStream, fileType);
            if(!matches) {
                status = PluginResult.Status.ERROR;
                result = new PluginResult(status, "false");
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d(tag, "An error occurred while reading the file");
            status = PluginResult.Status.ERROR;
            result = new PluginResult(status, "Read file error");
            callbackContext.sendPluginResult(result);
            return true;
        }
        finally {
            // Runs on a match, on a mismatch (after its early return) and on an IOException, so
            // the stream is always closed once opened. A failure to close is only printed.
            try {
                fileStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On success the reply carries the original filePath argument rather than any boolean.
        result = new PluginResult(status, fileName);
        callbackContext.sendPluginResult(result);
        return true;
    }
}
