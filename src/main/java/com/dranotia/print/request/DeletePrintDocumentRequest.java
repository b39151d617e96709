/*
 * Builds a POST request that deletes one print document; its id fills the path, and {user} and
 * {source} are left for the transport to fill in.
 */
package com.dranotia.print.request;

public class DeletePrintDocumentRequest extends PostRequest {

	private static final String PATH_TEMPLATE = "/users/{user}/printdocs/{documentId}/delete";
	
	public DeletePrintDocumentRequest(String documentId) {
		
		super(PATH_TEMPLATE.replaceFirst("\\{documentId\\}", documentId));		
		addQuery("source", "{source}");
	}
}
