package com.dranotia.client.http;

/**
 * Base for request failures. Each subclass passes a fixed name as the message; method and url
 * identify the failed request.
 */
public abstract class LspClientException extends Exception {

	private static final long serialVersionUID = -8102863016136948550L;

	/** HTTP method */
	private final String method;

	/** URL this exception is about */
	private final String url;

	/**
	 * Constructs an LspClient Exception.
	 * @param message exception message.
	 * @param method http method (such as GET, POST, PUT, etc).
	 * @param url url of request.
	 */
	public LspClientException(final String message, final String method, final String url) {

		super(message);
		this.method = method;
		this.url = url;

	}

	/**
	 * Returns the HTTP method.
	 */
	public String getMethod() {
		return this.method;
	}

	/**
	 * Returns URL.
	 */
	public String getUrl() {
		return this.url;
	}

}
