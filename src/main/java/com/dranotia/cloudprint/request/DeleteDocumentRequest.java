/*
 * DELETE request for one document. The id replaces the documentId placeholder, while the user and
 * source placeholders stay in the text unreplaced.
 */
package com.dranotia.cloudprint.request;

public class DeleteDocumentRequest extends DeleteRequest
{	
	public DeleteDocumentRequest(String documentId)
	{
		super(DOCUMENT_PATH.replaceFirst("\\{documentId\\}", documentId));

		this.query = "source={source}";
	}
	
	private static final String DOCUMENT_PATH = "/users/{user}/printdocs/{documentId}";
}
