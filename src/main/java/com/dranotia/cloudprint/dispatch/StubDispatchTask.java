package com.dranotia.cloudprint.dispatch;

import java.util.Observer;

import com.dranotia.cloudprint.request.Request;

public class StubDispatchTask implements DispatchTask {
	
	@Override
	public Object execute(Request request)
	{
		// Returns whatever setResponse stored and ignores the request; cancel does nothing, so
		// isCancelled always returns false.
		return response;
	}

	@Override
	public void cancel() {	
	}

	public void setResponse(final Object response) {
		this.response = response;
	}

	private Object response;

	@Override
	public void setBaseUrl(String baseUrl) {
	}

	@Override
	public void addProgressObserver(Observer o, int tolerance) {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}
}
