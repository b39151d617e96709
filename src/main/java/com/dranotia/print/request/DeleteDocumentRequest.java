package com.dranotia.print.request;

/**
 * The {@link DeleteDocumentRequest} class represents a delete document request.
 * <p>
 * Use this request to delete a specific print document.
 */
public class DeleteDocumentRequest extends DeleteRequest {
    private static final String PATH = "/users/{user}/printdocs/{documentId}";

    /**
     * Constructs a new {@link DeleteDocumentRequest} object.
     * @param documentId the identifier for the print document
     */
    public DeleteDocumentRequest(final String documentId) {

        // Only {documentId} is filled in; the {user} placeholder stays in the path as written.
        super(PATH.replaceFirst("\\{documentId\\}", documentId));
        // addQuery does not URL-encode, so the {source} placeholder reaches the query string with
        // its braces intact.
        addQuery("source", "{source}");

    }

}
