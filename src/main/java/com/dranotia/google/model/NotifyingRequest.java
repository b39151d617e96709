package com.dranotia.google.model;

import com.google.a.a.c.w;
import com.google.a.a.d.e;

/**
 * A derived class that notifies google dispatch classes about
 * additional events that can happen.
 *
 */
public class NotifyingRequest extends com.google.a.a.b.a.c.a.a {
    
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
    public NotifyingRequest(String rootUrl, w transport, e jsonFactory,
            String application, String oauthToken, String batchPath, ProgressListener listener) {
        // listener may be null. Messages are then dropped without error.
        super(rootUrl, transport, jsonFactory, application, oauthToken, batchPath);

        this.listener = listener;
    }

    /**
     * This forwards each message passed to b(String) to the listener. It does nothing when there
     * is no listener.
     */
    @Override
    protected void b(String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }
    }
}
