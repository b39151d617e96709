/*
 * Builds one POST request that deletes several print documents at once, sending their ids as a
 * single comma-joined "documents" parameter. A null or empty id array throws
 * IllegalArgumentException before the source query or any parameter is added.
 */
package com.dranotia.print.request;

public class DeletePrintDocumentsRequest extends PostRequest {
	
	private static final String PATH_TEMPLATE = "/users/{user}/printdocs/delete";

	public DeletePrintDocumentsRequest(String[] documentIds) {
		super(PATH_TEMPLATE);
		if (documentIds == null) {
			throw new IllegalArgumentException("documentIds is null");
		}
		int length = documentIds.length;
		if (length == 0) {
			throw new IllegalArgumentException("documentIds is a zero length array");
		}
		addQuery("source", "{source}");
		String value = "";
		for (int i = 0; i < length; i++) {
			// The separator is added before every id but the first, so {"a", "b", "c"} becomes
			// "a,b,c" and a single id carries no comma.
			value += (i > 0 ? "," : "") + documentIds[i];
		}
		addParam("documents", value);
	}
}
