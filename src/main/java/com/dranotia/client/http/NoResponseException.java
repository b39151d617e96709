package com.dranotia.client.http;

/**
 * Thrown when a response has no status line, the host cannot be resolved, or the connection fails.
 */
public class NoResponseException extends LspClientException {

	private static final long serialVersionUID = -8102863016136948553L;

	/** Exception name used as the message */
	private static final String EXCEPTION_NAME = "LspClientNoResponseException";

	/**
	 * Constructs a LspClientNoResponseException.
	 * @param method http method (such as GET, POST, PUT, etc).
	 * @param url url of request that gave no response.
	 */
	public NoResponseException(final String method, final String url) {

		super(EXCEPTION_NAME, method, url);
	}

}
