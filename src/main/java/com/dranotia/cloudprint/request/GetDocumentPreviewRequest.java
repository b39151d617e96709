package com.dranotia.cloudprint.request;

public class GetDocumentPreviewRequest extends GetRequest
{	
	public GetDocumentPreviewRequest(String documentId, int page, String accept) 
	{
		// page is inserted as given with no range check; accept must be the PDF, JPEG or PNG
		// content type.
		super(PREVIEW_PATH.replaceFirst("\\{documentId\\}", documentId).replaceFirst("\\{page\\}", String.valueOf(page)));
		
		if (PDF_CONTENT_TYPE.equals(accept) || JPEG_CONTENT_TYPE.equals(accept) || PNG_CONTENT_TYPE.equals(accept))
		{
			this.accept = accept;
		}
		else
		{
			throw new IllegalArgumentException("accept is invalid");
		}

		this.query = "source={source}";
	}
		
	private static final String PREVIEW_PATH = "/users/{user}/printdocs/{documentId}/preview/{page}";
}
