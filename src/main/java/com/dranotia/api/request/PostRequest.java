package com.dranotia.api.request;

/**
 * Base class for all posts
 */
@Deprecated
public abstract class PostRequest extends ApiRequest {

	// --- Data Members
	
	/**
	 * the post method
	 */
	public static final String METHOD_POST = "POST";
	
	// --- Functions
	
	/**
	 * constructor
	 * @param path the path
	 */
	protected PostRequest(String path) {
		// The HTTP method is fixed to POST for every subclass.
		super(PostRequest.METHOD_POST, path);
	}

}
