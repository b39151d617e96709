// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CordovaPlugin (not served by any
// registry): the base of a native plugin reached by a service name.
package org.apache.cordova.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;

    /** @return whether the action was valid */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
