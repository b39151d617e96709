package com.dranotia.print.request;

/**
 * The {@link GetPagePreviewRequest} class represents a get page preview request.
 * <p>
 * Use this request to get a preview image for a specific print document page.
 */
public class GetPagePreviewRequest extends GetRequest {
    private static final String PATH = "/users/{user}/printdocs/{documentId}/preview/{page}";

    /**
     * Constructs a new {@link GetPagePreviewRequest} object.
     * @param documentId the identifier for the print document
     * @param page the page number
     * @param accept the accept media type to use
     */
    public GetPagePreviewRequest(
        final String documentId,
        final int page,
        final String accept
    ) {

        // page is inserted without a range check. Page 3 gives .../preview/3, and 0 or -1 go into
        // the path as written.
        super(PATH.replaceFirst("\\{documentId\\}", documentId).replaceFirst("\\{page\\}", String.valueOf(page)));

        // Validate arguments...
        if (!"application/pdf".equals(accept) && !"image/jpeg".equals(accept) && !"image/png".equals(accept))
            throw new IllegalArgumentException("accept is invalid");

        // Set parameters...
        setAccept(accept);
        // The preview accepts the same three media types as a download. JSON is rejected before
        // this point.
        addQuery("source", "{source}");

    }

}
