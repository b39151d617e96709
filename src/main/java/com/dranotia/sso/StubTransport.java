/*
 * Transport that makes no network calls: execute ignores the request and returns whatever
 * setResponse last stored, null before any call, and it never reports being shut down.
 */
package com.dranotia.sso;

import com.dranotia.request.Request;

public class StubTransport implements Transport
{
    private Object response;

    @Override
    public Object execute(Request request)
    {
        return response;
    }

    @Override
    public void shutdown() { }

    public void setResponse(Object response)
    {
        this.response = response;
    }
    @Override
    public boolean isShutdown()
    {
        return false;
    }
}
