/*
 * Contract for sending a Request for a Response, with shutdown and status.
 */
package com.dranotia.transport;

import com.dranotia.message.Request;
import com.dranotia.message.Response;

public interface Transport 
{
	public Response send(Request request);
	public void shutdown();
	public boolean isShutdown();
}
