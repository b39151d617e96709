package com.dranotia.print.request;

/**
 * The {@link DownloadDocumentRequest} class represents a download document request.
 * <p>
 * Use this request to download a specific print document.
 */
public class DownloadDocumentRequest extends GetRequest {
    private static final String PATH = "/users/{user}/printdocs/{documentId}";

    /**
     * Constructs a new {@link DownloadDocumentRequest} object.
     * @param documentId the identifier for the print document
     * @param accept the accept media type to use
     */
    public DownloadDocumentRequest(
        final String documentId,
        final String accept
    ) {

        // accept must be the PDF, JPEG or PNG media type. The JSON default set by BaseRequest is
        // not allowed for a download.
        super(PATH.replaceFirst("\\{documentId\\}", documentId));

        // Validate arguments...
        if (!"application/pdf".equals(accept) && !"image/jpeg".equals(accept) && !"image/png".equals(accept))
            throw new IllegalArgumentException("accept is invalid");

        // Set parameters...
        setAccept(accept);
        // source is the first query entry, ahead of anything added later.
        addQuery("source", "{source}");

    }

    /**
     * Constructs a new {@link DownloadDocumentRequest} object.
     * @param documentId the identifier for the print document
     * @param accept the accept media type to use
     * @param usePjl whether PJL processing should be used
     */
    public DownloadDocumentRequest(
        final String documentId,
        final String accept,
        final boolean usePjl
    ) {

        // This constructor matches the two-argument form and then appends usePjl after source.
        super(PATH.replaceFirst("\\{documentId\\}", documentId));

        // Validate arguments...
        if (!"application/pdf".equals(accept) && !"image/jpeg".equals(accept) && !"image/png".equals(accept))
            throw new IllegalArgumentException("accept is invalid");

        // Set parameters...
        setAccept(accept);
        addQuery("source", "{source}");
        // Example: usePjl true gives ?source={source}&usePjl=true.
        addQuery("usePjl", Boolean.toString(usePjl));

    }

}
