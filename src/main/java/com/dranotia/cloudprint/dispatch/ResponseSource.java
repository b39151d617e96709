package com.dranotia.cloudprint.dispatch;

public interface ResponseSource {
	/**
	 * Returns the response text for a path and body; the stub ignores both.
	 */
	String fetch(String requestPath, String body);
	void reset();
	boolean isValid();
}
