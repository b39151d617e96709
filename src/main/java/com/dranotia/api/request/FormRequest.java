package com.dranotia.api.request;

import java.util.HashMap;

/**
 * Base class for all form posts
 */
@Deprecated
public abstract class FormRequest extends PostRequest {
	
	// --- Data Members
	
	/**
	 * the form content type
	 */
	public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	
	/**
	 * the list of parameters
	 */
	private HashMap<String, String> params;

	// --- Functions
	
	/**
	 * constructor
	 * @param path the path
	 */
	protected FormRequest(String path) {
		// The params map must exist before any subclass constructor calls putParam.
		super(path);
		this.params = new HashMap<String, String>();
		// The body type marks this request as URL-encoded form data. The content type stays at the
		// base default.
		this.setBodyType(FormRequest.FORM_CONTENT_TYPE);
	}
	
	/**
	 * gets the parameters
	 * @return the parameters
	 */
	public HashMap<String, String> getParams() {
		// A copy is returned, so callers cannot change the request's parameters. HashMap keeps no
		// key order.
		return new HashMap<String, String>(this.params);
	}
	
	/**
	 * puts a parameter into the list
	 * @param key the key
	 * @param value the value
	 */
	protected void putParam(String key, String value) {
		// A repeated key replaces the earlier value, unlike addParam, which appends.
		this.params.put(key, value);
	}

}
