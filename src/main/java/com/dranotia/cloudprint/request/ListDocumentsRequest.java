/*
 * GET request listing documents under the user placeholder path, with only the source placeholder
 * as its query.
 */
package com.dranotia.cloudprint.request;

public class ListDocumentsRequest extends GetRequest
{
	public ListDocumentsRequest()
	{
		super(DOCUMENTS_PATH);
		
		query = "source={source}";
	}
		
	private static final String DOCUMENTS_PATH = "/users/{user}/printdocs";
}
