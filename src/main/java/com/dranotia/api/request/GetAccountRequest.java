package com.dranotia.api.request;

/**
 * Request to get the current account
 */
@Deprecated
public class GetAccountRequest extends GetRequest {
	
	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/account";
	
	// --- Functions

	/**
	 * constructor
	 */
	public GetAccountRequest() {
		// There are no parameters, so the full path is always "/account".
		super(GetAccountRequest.PATH);
	}
	
}
