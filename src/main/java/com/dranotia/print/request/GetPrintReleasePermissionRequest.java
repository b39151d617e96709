package com.dranotia.print.request;

import com.dranotia.print.settings.PrintSettings;

/**
 * The {@link GetPrintReleasePermissionRequest} class represents a get printRelease permission request.
 * <p>
 * Use this request to get permission to print a specific print document.
 */
public class GetPrintReleasePermissionRequest extends GetRequest {
    private static final String PATH = "/quotas/printReleasePermission";

    /**
     * Constructs a new {@link GetPrintReleasePermissionRequest} object.
     * @param documentId the identifier for the print document
     * @param documentMetadata the metadata for the print document
     */
    public GetPrintReleasePermissionRequest(
        final String documentId,
        final PrintSettings documentMetadata
    ) {

        // Only documentMetadata is checked here. documentId goes straight to addParam.
        super(PATH);

        // Validate arguments...
        if (documentMetadata == null) throw new IllegalArgumentException("documentMetadata is null");

        // Set parameters...
        addParam("documentId", documentId);
        addParam("color", String.valueOf(documentMetadata.getColor()));
        // The copies value is sent as copyCount here, while UpdateDocumentMetadataRequest sends it
        // as copies.
        addParam("copyCount", String.valueOf(documentMetadata.getCopies()));
        addParam("nUp", String.valueOf(documentMetadata.getNUp()));
        // Unlike most requests, source comes last:
        // ?documentId=...&color=...&copyCount=...&nUp=...&source={source}.
        addQuery("source", "{source}");

    }

}
