/*
 * Thrown by HttpRequestTransport.execute for a status outside 200 to 299; isPaymentRequired
 * reports whether the code is 402.
 */
package com.dranotia.print.transport;

import com.dranotia.client.http.StatusCodeException;

public class ErrorResponseException extends StatusCodeException {

	private static final long serialVersionUID = -8102863016136948555L;
	
	public ErrorResponseException(String method, String uri, int code) {
		super(method, uri, code);
	}
	
	public boolean isPaymentRequired() {
		return (ServiceConstants.STATUS_PAYMENT_REQUIRED == getStatusCode());
	}
}
