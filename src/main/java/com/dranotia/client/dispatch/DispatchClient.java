package com.dranotia.client.dispatch;

import com.dranotia.api.request.ApiRequest;

import java.util.Observer;

@Deprecated
public interface DispatchClient {
    
    // Executes the request and returns the response when its status code is 2xx:
    // a String when the response type is text/json, otherwise the response InputStream
    // (null when the response has no body).
    // A mock returns its preset response instead.
    // 
    // The HTTP client throws an LspClientException when the response is missing or invalid,
    // the connection fails, or the status code is outside 2xx,
    // and rejects requests once shutdown has been called.
	Object execute(ApiRequest request);
    
    // Stops the client; a request still waiting for its response is aborted.
    // Can be called multiple times without causing harm.
	void shutdown();
	
	// Sets the observer notified of upload progress;
	// tolerance is the percentage change between notifications.
	void setProgressObserver(Observer obs, int tolerance);
	
    /**
     * True after shutdown on the HTTP client. The mock always returns false.
     */
    boolean isShutdown();
}
