package com.dranotia.api.request;

/**
 * Base class for all gets
 */
@Deprecated
public abstract class GetRequest extends ApiRequest {

	// --- Data Members
	
	/**
	 * the get method
	 */
	public static final String METHOD_GET = "GET";
	
	// --- Functions
	
	/**
	 * constructor
	 * @param path the path
	 */
	protected GetRequest(String path) {
		// The HTTP method is fixed to GET for every subclass. Parameters travel in the query.
		super(GetRequest.METHOD_GET, path);
	}
	
}
