/*
 * Contract for running a Request and returning an untyped result, with shutdown, a source label
 * and progress observers.
 */
package com.dranotia.cloudprint.dispatch;

import java.util.Observer;

import com.dranotia.cloudprint.request.Request;

public interface DispatchTask {
	Object execute(Request request);
	void shutdown();
	void setSource(final String source);
	void addProgressObserver(Observer observer, int tolerance);
	boolean isShutdown();
}
