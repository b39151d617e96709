package com.dranotia.print.transport;

import com.dranotia.print.request.BaseRequest;

import java.util.Observer;

/**
 * Sends a request and returns its result. HttpRequestTransport returns an InputStream, or a String
 * for JSON, and null for a response without a body.
 */
public interface RequestTransport {
	
	Object execute(BaseRequest request);
	void shutdown();
	boolean isShutdown();	
	void setSource(String source);
	void setObserver(Observer observer, int tolerance);
}
