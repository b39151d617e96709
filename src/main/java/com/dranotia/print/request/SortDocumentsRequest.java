package com.dranotia.print.request;

/**
 * The {@link SortDocumentsRequest} class represents a sort documents request.
 * <p>
 * Use this request to update the sort order for print documents.
 */
public class SortDocumentsRequest extends PutRequest {
    /**
     * These are the accepted values for the sort argument.
     */
    public static final String SORT_UPLOAD_TIME = "uploadTime";
    public static final String SORT_TITLE = "title";
    /**
     * These are the accepted values for the order argument.
     */
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";
    private static final String PATH = "/users/{user}/printdocs/sort";

    /**
     * Constructs a new {@link SortDocumentsRequest} object.
     * @param sort the sort mode to use for the print documents
     * @param order the order to use for the print documents
     */
    public SortDocumentsRequest(
        final String sort,
        final String order
    ) {

        super(PATH);

        // Validate arguments...
        if (!SORT_UPLOAD_TIME.equals(sort) && !SORT_TITLE.equals(sort))
            throw new IllegalArgumentException("sort is invalid");
        // sort must be SORT_UPLOAD_TIME or SORT_TITLE, and order must be ORDER_ASC or ORDER_DESC;
        // otherwise an IllegalArgumentException is thrown.
        if (!ORDER_ASC.equals(order) && !ORDER_DESC.equals(order))
            throw new IllegalArgumentException("order is invalid");

        // Set parameters...
        addQuery("source", "{source}");
        // Both values are added after source, giving ?source={source}&sort=title&order=asc.
        addParam("sort", sort);
        addParam("order", order);

    }

}
