package com.dranotia.client.http;

/**
 * Thrown by HttpDispatcher when the HTTP client reports a protocol error. The message is always
 * the fixed name.
 */
public class InvalidResponseException extends LspClientException {

	private static final long serialVersionUID = -8102863016136948552L;

	/** Exception name used as the message */
	private static final String EXCEPTION_NAME = "LspClientInvalidResponseException";

	/**
	 * Constructs a LspClientInvalidResponseException.
	 * @param method http method (such as GET, POST, PUT, etc).
	 * @param url url of request that returned an invalid response.
	 */
	public InvalidResponseException(final String method, final String url) {

		super(EXCEPTION_NAME, method, url);
	}

}
