/*
 * Dispatch failure with a fixed general message text. It adds nothing to the base class besides
 * that text.
 */
package com.dranotia.cloudprint.dispatch;

public class GeneralDispatchException extends DispatchException {	
	public GeneralDispatchException(String endpoint, String responseBody) {
		super(MESSAGE, endpoint, responseBody);
	}
	
	private static final long serialVersionUID = -8102863016136948551L;
	private static final String MESSAGE = "CloudPrintDispatchGeneralException";
}
