package com.dranotia.transport;

import com.dranotia.message.Request;
import com.dranotia.message.Response;

/**
 * send ignores the request and returns whatever setResponse stored, null until set. isShutdown
 * reports only setShutdownFlag, never shutdown.
 */
public class StubTransport implements Transport
{
    private boolean shutdownFlag;
    private Response response;

    @Override
    public Response send(Request request) {
        return response;
    }

    @Override
    public void shutdown() {
        // No need to do anything.
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setShutdownFlag(boolean shutdownFlag) {
        this.shutdownFlag = shutdownFlag;
    }

    @Override
    public boolean isShutdown() {
        return shutdownFlag;
    }
}
