/*
 * Cordova entry point: the "capture" action reads fileName from the first argument, opens a
 * DrawDialog, blocks until it closes and turns the dialog's result into a PluginResult. A saved
 * file's path is the success result and is registered with PendingFileTracker. A cancel and an
 * already open dialog both give OK with an empty string.
 */
package com.external.plugins.drawCapture;

import android.app.Activity;

import com.dranotia.socomo.PendingFileTracker;
import com.dranotia.socomo.SocomoUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that lets the user draw a picture and saves it as a JPEG file.
 */
public class DrawCapture extends CordovaPlugin {
	
	public static String successMessage = "Capture Successful.";
	private static String defaultName = "Draw";
    private PluginResult.Status status = PluginResult.Status.OK;
    private String result = "";

    /**
     * Blocks the calling thread until the dialog closes; every branch sets both status and result,
     * which execute then sends.
     */
    public void runCapture(Activity ctx, String fileName)
    {
    	if(DrawDialog.drawingActive == false)
    	{
	    	DrawDialog customdialog = new DrawDialog();
	    	customdialog.setContext(ctx);
	    	customdialog.awaitDrawing(fileName);
	    	this.result = customdialog.getResultMessage();
	    	
	    	// The dialog reports a cancel as the literal "DrawCaptureCanceled"; it is turned into
	    	// status PluginResult.Status.OK with an empty result, so a cancel is not an error.
	    	if (this.result.equalsIgnoreCase("DrawCaptureCanceled"))
	    	{
	    		status = PluginResult.Status.OK;
	    		this.result = "";
	    	}
	    	else
	    	{
	    		// Error if the dialog reported errorMessage, or set status to ERROR after an
	    		// interrupted wait or a NullPointerException; the message text is then sent as the
	    		// result.
	    		if (this.result.equalsIgnoreCase(DrawDialog.errorMessage) || customdialog.status == PluginResult.Status.ERROR)
	    			status = PluginResult.Status.ERROR;
	    		else
	    		{
	    			status = PluginResult.Status.OK;
	    			PendingFileTracker.getInstance().addPendingPath(this.result);
	    		}
	    	}
    	}
    	else
    	{
    		status = PluginResult.Status.OK;
    		this.result = "";
    	}
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
    	// If the first argument or its fileName is missing, the JSONException is swallowed and
    	// fileName stays empty.
    	String fileName = "";
    	
    	try {
            JSONObject options = data.getJSONObject(0);
            fileName = options.getString("fileName");
            fileName = SocomoUtil.sanitizeOr(fileName, defaultName);
        } catch (JSONException e) {}
    	
    	// Any other action still sends a result, built from the status and result left by the
    	// previous call; execute always returns true.
    	if (action.equals("capture")) {
    		this.result = successMessage;
    		this.runCapture(this.cordova.getActivity(), fileName);
        }
    	
    	callbackContext.sendPluginResult(new PluginResult(this.status, this.result));
        return true;
    }
}
