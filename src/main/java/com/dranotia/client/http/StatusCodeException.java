package com.dranotia.client.http;

/**
 * Thrown for any status code outside 200 to 299. The message is the fixed name and the code is
 * kept separately.
 */
public class StatusCodeException extends LspClientException {

	private static final long serialVersionUID = -8102863016136948554L;

	/** Exception name used as the message */
	private static final String EXCEPTION_NAME = "LspClientStatusCodeException";

	/** HTTP status code this exception is about */
	private int statusCode;

	/**
	 * Constructs a LspClientStatusCodeException.
	 * @param method http method (such as GET, POST, PUT, etc).
	 * @param url url of request that returned an HTTP status code outside 2xx.
	 * @param statusCode http status code.
	 */
	public StatusCodeException(final String method, final String url, final int statusCode) {

		super(EXCEPTION_NAME, method, url);
		this.statusCode = statusCode;
	}

	/**
	 * Returns the HTTP status code.
	 */
	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Only 401 counts here; 403 FORBIDDEN returns false.
	 */
	public boolean isUnauthorized() {
		return HttpStatus.UNAUTHORIZED == getStatusCode();
	}

}
