/*
 * Dispatch failure that also keeps the HTTP status code that was received. It has helpers that
 * test the code against 401 and 402 from DispatchConstants, so callers can tell those two cases
 * apart from any other status.
 */
package com.dranotia.cloudprint.dispatch;

public class StatusCodeDispatchException extends DispatchException {
	private int statusCode;
	
	public StatusCodeDispatchException(String endpoint, String responseBody, int statusCode) {
		super(MESSAGE, endpoint, responseBody);
		
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public boolean isUnauthorized() {
		return DispatchConstants.UNAUTHORIZED_STATUS == statusCode;
	}

	public boolean isPaymentRequired() {
		return DispatchConstants.PAYMENT_REQUIRED_STATUS == statusCode;
	}
	
	private static final long serialVersionUID = -8102863016136948554L;
	private static final String MESSAGE = "CloudPrintDispatchStatusCodeException";
}
