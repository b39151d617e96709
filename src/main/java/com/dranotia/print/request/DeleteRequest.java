package com.dranotia.print.request;

/**
 * The {@link DeleteRequest} class represents a DELETE request.
 * <p>
 * This abstract class defines common functionality used to implement derived DELETE request classes.
 */
public abstract class DeleteRequest extends BaseRequest {
    public static final String METHOD = "DELETE";

    /**
     * Constructs a new {@link DeleteRequest} object.
     * @param path the request resource path
     */
    protected DeleteRequest(final String path) {

        // This fixes the HTTP method, so subclasses supply only the path with their placeholders
        // filled.
        super(METHOD, path);

    }

}
