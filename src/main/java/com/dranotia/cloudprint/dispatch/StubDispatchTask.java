package com.dranotia.cloudprint.dispatch;

import java.util.Observer;

import com.dranotia.cloudprint.request.Request;

public class StubDispatchTask implements DispatchTask {
	
	@Override
	public Object execute(Request request)
	{
		// Returns whatever setResponse stored and ignores the request; shutdown does nothing, so
		// isShutdown always returns false.
		return response;
	}

	@Override
	public void shutdown() {	
	}

	public void setResponse(final Object response) {
		this.response = response;
	}

	private Object response;

	@Override
	public void setSource(String source) {
	}

	@Override
	public void addProgressObserver(Observer observer, int tolerance) {
	}

	@Override
	public boolean isShutdown() {
		return false;
	}
}
