/*
 * Dispatch failure for a response that could not be accepted. It adds only its fixed message text
 * to the endpoint and body.
 */
package com.dranotia.cloudprint.dispatch;

public class InvalidResponseDispatchException extends DispatchException {	
	public InvalidResponseDispatchException(String endpoint, String responseBody) {
		super(MESSAGE, endpoint, responseBody);
	}
	
	private static final long serialVersionUID = -8102863016136948552L;
	private static final String MESSAGE = "CloudPrintDispatchInvalidResponseException";
}
