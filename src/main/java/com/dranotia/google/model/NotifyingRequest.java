package com.dranotia.google.model;

import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * A derived class that notifies google dispatch classes about
 * additional events that can happen.
 *
 */
public class NotifyingRequest extends GoogleAccessProtectedResource {
    
    /** The listener that is notified when the events occur. */
    protected ProgressListener listener = null;
    
    /**
     * Constructor
     * 
     * @param rootUrl
     * @param transport
     * @param jsonFactory
     * @param application
     * @param oauthToken
     * @param batchPath
     * @param listener
     */
    public NotifyingRequest(String rootUrl, HttpTransport transport, JsonFactory jsonFactory,
            String application, String oauthToken, String batchPath, ProgressListener listener) {
        // listener may be null. Messages are then dropped without error.
        super(oauthToken, transport, jsonFactory, application, rootUrl, batchPath);

        this.listener = listener;
    }

    /**
     * This forwards each message passed to onAccessToken(String) to the listener. It does nothing when there
     * is no listener.
     */
    @Override
    protected void onAccessToken(String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }
    }
}
