/*
 * GET request for one document's metadata, with the id put into the path and a source placeholder
 * as the query.
 */
package com.dranotia.cloudprint.request;

public class GetDocumentMetadataRequest extends GetRequest
{
	public GetDocumentMetadataRequest(String documentId)
	{
		super(METADATA_PATH.replaceFirst("\\{documentId\\}", documentId));

		query = "source={source}";
	}
		
	private static final String METADATA_PATH = "/users/{user}/printdocs/{documentId}/metadata";
}
