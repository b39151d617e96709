package com.dranotia.cloudprint.request;

public class DownloadDocumentRequest extends GetRequest
{
	public DownloadDocumentRequest(String documentId, String contentType)
	{
		super(DOCUMENT_PATH.replaceFirst("\\{documentId\\}", documentId));

		// Only the PDF content type is accepted; anything else throws before the query is set.
		if (PDF_CONTENT_TYPE.equals(contentType))
		{
			this.accept = contentType;
		}
		else
		{
			throw new IllegalArgumentException("accept is invalid");
		}

		query = "source={source}";
	}
	
	private static final String DOCUMENT_PATH = "/users/{user}/printdocs/{documentId}";
}
