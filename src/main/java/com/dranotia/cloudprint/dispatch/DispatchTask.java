package com.dranotia.cloudprint.dispatch;

import java.util.Observer;

import com.dranotia.cloudprint.request.Request;

public interface DispatchTask {
	/**
	 * Returns a plain Object, so callers cast it to the type they expect.
	 */
	Object execute(Request request);
	void cancel();
	void setBaseUrl(final String baseUrl);
	void addProgressObserver(Observer o, int tolerance);
	boolean isCancelled();
}
