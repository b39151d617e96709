package com.dranotia.cloudprint.dispatch;

public interface ResponseSource {
	/**
	 * Returns the token response text for a user and password; the stub ignores both.
	 */
	String fetch(String user, String password);
	void shutdown();
	boolean isShutdown();
}
