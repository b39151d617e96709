package com.dranotia.api.request;

/**
 * Request to get a document's metadata
 */
@Deprecated
public class GetDocumentRequest extends GetRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH_TEMPLATE = "/documents/{documentId}";
	
	// --- Functions

	/**
	 * constructor
	 * @param documentId the document ID
	 */
	public GetDocumentRequest(String documentId) {
		// A null ID throws NullPointerException from replaceFirst. A '$' or '\' in the ID is read
		// as a replacement escape.
		super(GetDocumentRequest.PATH_TEMPLATE.replaceFirst("\\{documentId\\}", documentId));
	}
	
}
