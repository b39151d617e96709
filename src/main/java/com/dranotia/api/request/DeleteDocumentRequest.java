package com.dranotia.api.request;

/**
 * Request to delete a document
 */
@Deprecated
public class DeleteDocumentRequest extends DeleteRequest {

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
	public DeleteDocumentRequest(String documentId) {
		// The ID is the replacement argument of replaceFirst. A null ID throws
		// NullPointerException, and a '$' or '\' in it is read as a group reference or escape. The
		// ID is not URL-encoded.
		super(DeleteDocumentRequest.PATH_TEMPLATE.replaceFirst("\\{documentId\\}", documentId));
	}

}
