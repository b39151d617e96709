// Stand-in for Apache Cordova 2.x's org.apache.cordova.api.PluginResult (not served by any
// registry): a plugin's answer to one call, as the JavaScript side receives it.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final Object message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, (Object) null);
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, (Object) message);
    }

    /**
     * Cordova's PluginResult also takes boolean and float payloads, which this stub cannot.
     */
    public PluginResult(Status status, int message) {
        this(status, (Object) Integer.valueOf(message));
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The payload: a String, JSONObject, JSONArray, Integer, or null. */
    public Object getMessage() {
        // Returns the raw object here, while Cordova's getMessage returns the payload encoded as
        // JSON text.
        return message;
    }

    @Override
    public String toString() {
        return status + (message == null ? "" : " " + message) + (keepCallback ? " (keepCallback)" : "");
    }
}
