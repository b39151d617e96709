package com.dranotia.api.request;

/**
 * Request to get the contents for a document
 */
@Deprecated
public class GetDocumentContentRequest extends GetRequest {

	// --- Data Members
	
	/**
	 * the request path
	 */
	private static final String PATH_TEMPLATE = "/content/{documentId}";
	
	/**
	 * the PDF format
	 */
	public static final String FORMAT_PDF = "PDF";
	
	/**
	 * the image format
	 */
	public static final String FORMAT_IMAGE = "IMAGE";
	
	/**
	 * the SWF format
	 */
	public static final String FORMAT_SWF = "SWF";
	
	// --- Functions

	/**
	 * constructor
	 * @param documentId the document ID
	 */
	public GetDocumentContentRequest(String documentId) {
		// A null format adds no query parameter.
		this(documentId, null);
	}
	
	/**
	 * constructor
	 * @param documentId the document ID
	 * @param format the format
	 */
	public GetDocumentContentRequest(String documentId, String format) {
		// The ID follows the same replaceFirst rules as the other document requests: null throws,
		// and '$' or '\' is treated specially.
		super(GetDocumentContentRequest.PATH_TEMPLATE.replaceFirst("\\{documentId\\}", documentId));
		if (format != null) {
			// The match is exact and case-sensitive. "pdf" is rejected, and only "PDF", "IMAGE" or
			// "SWF" pass.
			if (!format.equals(GetDocumentContentRequest.FORMAT_PDF) &&
				!format.equals(GetDocumentContentRequest.FORMAT_IMAGE) &&
				!format.equals(GetDocumentContentRequest.FORMAT_SWF)) {
				throw new IllegalArgumentException("invalid format");
			}
			// For example, FORMAT_PDF gives the full path "/content/{id}?format=PDF".
			this.addParam("format", format);
		}
		// This replaces the JSON default, because the response is raw file bytes.
		this.setContentType(ApiRequest.OCTET_STREAM_CONTENT_TYPE);
	}
	
}
