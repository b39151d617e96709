package com.dranotia.api.request;

/**
 * Request to get the metadata for a collection of documents
 */
@Deprecated
public class ListDocumentsRequest extends GetRequest {
	
	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH = "/documents";
	
	// --- Functions

	/**
	 * constructor
	 * @param path the path of the folder containing documents
	 */
	public ListDocumentsRequest(String path) {
		super(ListDocumentsRequest.PATH);
		// A null path leaves the query empty. An empty string still adds "path=".
		if (path != null) {
			this.addParam("path", path);
		}
	}
	
}
