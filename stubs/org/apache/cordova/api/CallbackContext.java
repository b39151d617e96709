// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.CallbackContext (not served by any
// registry). The JavaScript side of the bridge is the caller here: every result a plugin sends
// is queued for it, and a result without keepCallback finishes the call.
package org.apache.cordova.api;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CallbackContext {
    private static final String LOG_TAG = "CordovaPlugin";

    private final String callbackId;
    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<PluginResult>();
    private boolean finished;

    public CallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                Log.w(LOG_TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + pluginResult);
                return;
            }
            // queued before the call counts as finished, so a caller that sees it finished finds it
            results.add(pluginResult);
            finished = !pluginResult.getKeepCallback();
        }
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    /** The caller's side: the next result sent, or null when none came within the timeout. */
    public PluginResult nextResult(long timeoutMillis) throws InterruptedException {
        return results.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
