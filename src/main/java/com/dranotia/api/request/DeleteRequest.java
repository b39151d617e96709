package com.dranotia.api.request;

/**
 * Base class for all deletes
 */
@Deprecated
public abstract class DeleteRequest extends ApiRequest {
	
	// --- Data Members
	
	/**
	 * the delete method
	 */
	public static final String METHOD_DELETE = "DELETE";

	// --- Functions
	
	/**
	 * constructor
	 * @param path the path
	 */
	protected DeleteRequest(String path) {
		// The HTTP method is fixed to DELETE for every subclass.
		super(DeleteRequest.METHOD_DELETE, path);
	}

}
