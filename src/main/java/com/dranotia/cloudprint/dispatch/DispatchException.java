/*
 * Abstract base for dispatch failures. It carries the endpoint and the raw response body next to
 * the message, and each concrete subclass passes in its own fixed message text.
 */
package com.dranotia.cloudprint.dispatch;

public abstract class DispatchException extends Exception {
	private String endpoint;
	private String responseBody;
	
	public DispatchException(String message, String endpoint, String responseBody) {
		super(message);
		this.endpoint = endpoint;
		this.responseBody = responseBody;
	}
	
	public String getEndpoint() {
		return endpoint;
	}

	public String getResponseBody() {
		return responseBody;
	}	
	
    private static final long serialVersionUID = -8102863016136948550L;
}
