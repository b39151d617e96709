package com.dranotia.sso;

import com.dranotia.request.Request;

public interface Transport
{
    public Object execute(Request request);
    /**
     * Shutdown this transport.
     * Shutting down a transport closes all persistent connections and deallocates
     * all allocated system resources.
     */
    public void shutdown();

    public boolean isShutdown();
}
