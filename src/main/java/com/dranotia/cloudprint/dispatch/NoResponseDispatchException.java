/*
 * Dispatch failure for a missing response. It adds only its fixed message text to the endpoint and
 * body it passes on.
 */
package com.dranotia.cloudprint.dispatch;

public class NoResponseDispatchException extends DispatchException {
	public NoResponseDispatchException(String endpoint, String responseBody) {
        super(MESSAGE, endpoint, responseBody);
    }
    
    private static final long serialVersionUID = -8102863016136948553L;
    private static final String MESSAGE = "CloudPrintDispatchNoResponseException";
}
