package com.dranotia.print.request;

/**
 * The {@link DeleteDocumentsRequest} class represents a delete documents request.
 * <p>
 * Use this request to delete multiple print documents.
 */
public class DeleteDocumentsRequest extends DeleteRequest {
    private static final String PATH = "/users/{user}/printdocs";

    /**
     * Constructs a new {@link DeleteDocumentsRequest} object.
     * @param documentIds the identifiers for the print documents
     */
    public DeleteDocumentsRequest(final String[] documentIds) {

        super(PATH);

        // Validate arguments...
        if (documentIds == null) throw new IllegalArgumentException("documentIds is null");
        final int nCount = documentIds.length;
        // An empty array is rejected, so the request never carries an empty documents list.
        if (nCount == 0) throw new IllegalArgumentException("documentIds is a zero length array");

        // Set parameters...
        addQuery("source", "{source}");
        // The ids are joined with commas and then encoded by addParam. For example, {"a","b"}
        // gives ?source={source}&documents=a%2Cb.
        String str = "";
        for (int i = 0; i < nCount; i++)
            str += (i > 0 ? "," : "") + documentIds[i];
        addParam("documents", str);

    }

}
