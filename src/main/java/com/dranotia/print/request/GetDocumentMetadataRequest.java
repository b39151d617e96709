package com.dranotia.print.request;

/**
 * The {@link GetDocumentMetadataRequest} class represents a get document metadata request.
 * <p>
 * Use this request to get the metadata of a specific print document.
 */
public class GetDocumentMetadataRequest extends GetRequest {
    private static final String PATH = "/users/{user}/printdocs/{documentId}/metadata";

    /**
     * Constructs a new {@link GetDocumentMetadataRequest} object.
     * @param documentId the identifier for the print document
     */
    public GetDocumentMetadataRequest(final String documentId) {

        // This is the document path with /metadata appended. {user} is left unfilled, as in the
        // other document requests.
        super(PATH.replaceFirst("\\{documentId\\}", documentId));
        addQuery("source", "{source}");

    }

}
