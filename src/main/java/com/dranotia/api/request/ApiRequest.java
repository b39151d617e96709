package com.dranotia.api.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base class for all requests
 */
@Deprecated
public abstract class ApiRequest {
	
	// --- Data Members
	
	/**
	 * the json content type
	 */
	public static final String JSON_CONTENT_TYPE = "text/json";
	
	/**
	 * the octet-stream content type
	 */
	public static final String OCTET_STREAM_CONTENT_TYPE = "application/octet-stream";
	
	/**
	 * the HTTP method
	 */
	private final String method;
	
	/**
	 * the path
	 */
	private final String path;
	
	/**
	 * the query
	 */
	private String query;
	
	/**
	 * the content type
	 */
	private String contentType;
	
	/**
	 * the body type, or empty if there is no body
	 */
	private String bodyType;
	
	/**
	 * the timeout
	 */
	private int timeout;

	// --- Functions
	
	/**
	 * constructor
	 * @param method the method
	 * @param path the path
	 */
	protected ApiRequest(String method, String path) {
		// Defaults: empty query, JSON content type, empty body type (meaning no body) and a
		// timeout of 0.
		this.method = method;
		this.path = path;
		this.query = "";
		this.contentType = ApiRequest.JSON_CONTENT_TYPE;
		this.bodyType = "";
		this.timeout = 0;
	}

	/**
	 * sets the content type
	 * @param contentType the content type
	 */
	protected void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * gets the method
	 * @return the method
	 */
	public String getMethod() {
		return this.method;
	}
	
	/**
	 * sets the body type
	 * @param bodyType the body type
	 */
	protected void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	/**
	 * adds a parameter
	 * @param name the parameter name
	 * @param value the parameter value
	 */
	protected void addParam(String name, String value) {
		// The name and value are URL-encoded as UTF-8. For example, ("path", "/a b") becomes
		// "path=%2Fa+b". A null value throws NullPointerException.
		try {
			this.appendQuery(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset on every Java platform, so this unencoded fallback is
			// not reached in practice.
			e.printStackTrace();
			this.appendQuery(name, value);
		}
	}

	/**
	 * gets the path
	 * @return the path
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * appends a query key/value pair
	 * @param key the key
	 * @param value the value
	 */
	protected void appendQuery(String key, String value) {
		// The key and value are appended as given, with no encoding. A repeated key is appended
		// again, not replaced.
		String pair = key + "=" + value;
		// The first pair has no leading "&". Later pairs are joined as "a=1&b=2".
		if (this.query.length() == 0) {
			this.query = pair;
		}
		else {
			this.query += "&" + pair;
		}
	}
	
	/**
	 * gets the query
	 * @return the query string, or empty for no query
	 */
	public String getQuery() {
		String query = this.query;
		return query;
	}
	
	/**
	 * sets the timeout
	 * @param timeout the timeout
	 */
	protected void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * gets the full path
	 * @return the full path
	 */
	public String getFullPath() {
		String query = this.getQuery();
		String path = this.path;
		// A "?" is added only when the query is non-empty. For example, "/documents" and
		// "path=%2Fx" give "/documents?path=%2Fx".
		if (query.length() != 0) {
			path += "?" + query;
		}
		return path;
	}

	/**
	 * gets the content type
	 * @return the content type
	 */
	public String getContentType() {
		return this.contentType;
	}
	
	/**
	 * gets the body type
	 * @return the body type, or empty if there is no body
	 */
	public String getBodyType() {
		return this.bodyType;
	}
	
	/**
	 * gets the timeout
	 * @return the timeout
	 */
	public int getTimeout() {
		return this.timeout;
	}
	
}
