package com.dranotia.api.request;

/**
 * Request to search for documents
 */
@Deprecated
public class SearchRequest extends GetRequest {
	
	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/search";
	
	// --- Functions

	/**
	 * constructor
	 * @param query the query
	 */
	public SearchRequest(String query) {
		super(SearchRequest.PATH);
		// The query is always sent. A null query throws NullPointerException from URLEncoder.
		this.addParam("query", query);
	}
	
}
