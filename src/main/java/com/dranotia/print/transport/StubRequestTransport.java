/*
 * Fills the RequestTransport role without a server. execute ignores the request and returns
 * whatever setResponse last stored, or null before any call. shutdown, setSource and setObserver
 * do nothing, and isShutdown always reports false.
 */
package com.dranotia.print.transport;

import com.dranotia.print.request.BaseRequest;

import java.util.Observer;

/*
 * Stub implementation of RequestTransport that returns a preset response.
 */
public class StubRequestTransport implements RequestTransport {
	
	private Object response;
	
	public StubRequestTransport() {}

	@Override
	public Object execute(BaseRequest request) {
		return response;
	}

	@Override
	public void shutdown() {}
	
	@Override
	public boolean isShutdown() {
		return false;
	}
	
	public void setResponse(Object response) {
		this.response = response;
	}

	@Override
	public void setSource(String source) {}

	@Override
	public void setObserver(Observer observer, int tolerance) {}
}
