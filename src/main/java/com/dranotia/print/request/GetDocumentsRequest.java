package com.dranotia.print.request;

/**
 * The {@link GetDocumentsRequest} class represents a get documents request.
 * <p>
 * Use this request to get a list of print documents for the current user.
 */
public class GetDocumentsRequest extends GetRequest {
    private static final String PATH = "/users/{user}/printdocs";

    /**
     * Constructs a new {@link GetDocumentsRequest} object.
     */
    public GetDocumentsRequest() {
        // The list request takes no arguments; the path only holds the {user} placeholder.
        super(PATH);
        addQuery("source", "{source}");
    }

}
