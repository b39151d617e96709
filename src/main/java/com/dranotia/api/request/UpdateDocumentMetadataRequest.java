package com.dranotia.api.request;

import com.dranotia.client.metadata.DocumentMetadata;

/**
 * Request to update the metadata for a document
 */
@Deprecated
public class UpdateDocumentMetadataRequest extends FormRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH_TEMPLATE = "/documents/{documentId}";
	
	// --- Functions

	/**
	 * constructor
	 * @param documentId the document ID
	 * @param metadata the document metadata
	 */
	public UpdateDocumentMetadataRequest(String documentId, DocumentMetadata metadata) {
		// The ID follows the same replaceFirst rules as the other document requests: null throws,
		// and '$' or '\' is treated specially.
		super(UpdateDocumentMetadataRequest.PATH_TEMPLATE.replaceFirst("\\{documentId\\}", documentId));
		if (metadata == null) {throw new IllegalArgumentException("documentMetadata is null");}
		// Only non-empty fields are sent, so an empty field is left unchanged rather than cleared.
		// With all three empty, the form has no parameters.
		if (metadata.getTitle().length() != 0) {
			this.putParam("title", metadata.getTitle());
		}
		if (metadata.getDescription().length() != 0) {
			this.putParam("description", metadata.getDescription());
		}
		// The path and MIME type are never sent by this request, even when set.
		if (metadata.getTags().length() != 0) {
			this.putParam("tags", metadata.getTags());
		}
	}

}
