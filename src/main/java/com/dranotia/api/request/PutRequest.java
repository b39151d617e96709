package com.dranotia.api.request;

/**
 * Base class for all puts
 */
@Deprecated
public abstract class PutRequest extends ApiRequest {

	// --- Data Members
	
	/**
	 * the put method
	 */
	public static final String METHOD_PUT = "PUT";
	
	// --- Functions
	
	/**
	 * constructor
	 * @param path the path
	 */
	protected PutRequest(String path) {
		// The HTTP method is fixed to PUT for every subclass.
		super(PutRequest.METHOD_PUT, path);
	}

}
