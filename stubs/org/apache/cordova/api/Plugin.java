// Stand-in for Apache Cordova 2.x's legacy org.apache.cordova.api.Plugin (not served by any
// registry): execute answers with a PluginResult; later results go out by callback id.
package org.apache.cordova.api;

import org.json.JSONArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Plugin extends CordovaPlugin {
    private final Map<String, CallbackContext> callbacks = new ConcurrentHashMap<String, CallbackContext>();

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        callbacks.put(callbackContext.getCallbackId(), callbackContext);
        PluginResult result = execute(action, args, callbackContext.getCallbackId());
        callbackContext.sendPluginResult(result == null ? new PluginResult(PluginResult.Status.NO_RESULT) : result);
        return true;
    }

    public void success(PluginResult pluginResult, String callbackId) {
        CallbackContext callbackContext = callbacks.get(callbackId);
        // A result for an id this plugin never saw is dropped here, while Cordova's Plugin sends
        // it through the web view by id.
        if (callbackContext != null) {
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    public void error(String message, String callbackId) {
        success(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
    }
}
