package com.dranotia.print.request;

import com.dranotia.print.settings.PrintSettings;

/**
 * The {@link UpdateDocumentMetadataRequest} class represents an update document metadata request.
 * <p>
 * Use this request to update the metadata of a specific print document.
 */
public class UpdateDocumentMetadataRequest extends PutRequest {
    private static final String PATH = "/users/{user}/printdocs/{documentId}/metadata";

    /**
     * Constructs a new {@link UpdateDocumentMetadataRequest} object.
     * @param documentId the identifier for the print document
     * @param documentMetadata the metadata for the print document
     */
    public UpdateDocumentMetadataRequest(
        final String documentId,
        final PrintSettings documentMetadata
    ) {

        // This uses the same path as GetDocumentMetadataRequest, sent with PUT. Unlike most
        // requests, it adds no source query.
        super(PATH.replaceFirst("\\{documentId\\}", documentId));

        // Validate arguments...
        if (documentMetadata == null) throw new IllegalArgumentException("documentMetadata is null");

        // Set parameters...
        addParam("title", documentMetadata.getTitle());
        // All metadata goes into the query string through addParam, so every value is URL-encoded
        // and the body stays empty.
        addParam("description", documentMetadata.getDescription());
        addParam("email", documentMetadata.getEmail());
        addParam("duplex", documentMetadata.getDuplex());
        addParam("color", String.valueOf(documentMetadata.getColor()));
        addParam("nUp", String.valueOf(documentMetadata.getNUp()));
        addParam("copies", String.valueOf(documentMetadata.getCopies()));
        addParam("priority", String.valueOf(documentMetadata.getPriority()));
        addParam("mimeType", String.valueOf(documentMetadata.getMimeType()));

    }

}
