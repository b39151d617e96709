// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CordovaInterface (not served by any
// registry): what a plugin may ask of the activity that hosts it.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

    /** Starts an activity; its result goes to the command's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    Activity getActivity();
}
