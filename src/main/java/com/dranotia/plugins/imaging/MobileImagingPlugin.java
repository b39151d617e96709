package com.dranotia.plugins.imaging;

import android.app.Activity;
import android.content.Intent;

import com.dranotia.imaging.mobile.activities.MobileImagingCommands;
import com.dranotia.imaging.mobile.activities.shared.ActionResult;
import com.dranotia.imaging.mobile.activities.shared.ActivityHost;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileImagingPlugin extends Plugin implements ActivityHost {
    
    private MobileImagingCommands imagingController;
    private String callbackId;

    private void sendResult(ActionResult result) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result.json);
        success(pluginResult, this.callbackId);
    }
    
    /*
     * ActivityHost methods 
     */
    @Override
    public Activity getActivity() {
        return cordova.getActivity();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Passing this plugin makes Cordova deliver the result to onActivityResult below.
        cordova.startActivityForResult(this, intent, requestCode);
    }
    
    /*
     * (non-Javadoc)
     * @see org.apache.cordova.api.Plugin#execute(java.lang.String, org.json.JSONArray, java.lang.String)
     * 
     * Entry point for plugin calls.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult pluginResult;
        
        // Only the latest call's callback id is kept, so an asynchronous result always goes to the
        // most recent execute call.
        this.callbackId = callbackId;
        // A new controller is built on every call, and onActivityResult talks to the one from the
        // latest call.
        imagingController = new MobileImagingCommands(this);
        //Sometimes, there is no json, so we do a "safe" opt
        JSONObject jsonObj = args.optJSONObject(0);
        
        ActionResult result = imagingController.execute(action, jsonObj);
        
        if(result.isContinue()) {
            // NO_RESULT with keepCallback leaves the JavaScript callback open, so onActivityResult
            // can answer it later.
            pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
        }
        else if(result.isError()) {
            pluginResult = new PluginResult(PluginResult.Status.ERROR, result.errorMessage);
        }
        else {
            pluginResult = new PluginResult(PluginResult.Status.OK, result.json);
        }
        
        return pluginResult;
    }
    
    /*
     * (non-Javadoc)
     * @see org.apache.cordova.api.Plugin#onActivityResult(int, int, android.content.Intent)
     * On a successful result we send the result back like normal operation,
     * on a failed result we send the error message, and a continuing result sends nothing.
     */
    @Override
    public void onActivityResult(int reqID, int resultCode, Intent data) {
    	ActionResult result = imagingController.onActivityResult(reqID, resultCode, data);
    	
    	if(result.isError()) {
            error(result.errorMessage, this.callbackId);
    	}
        else if(!result.isContinue()){
            sendResult(result);
        }
    }
    
}
