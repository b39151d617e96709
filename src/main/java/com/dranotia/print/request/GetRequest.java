package com.dranotia.print.request;

/**
 * The {@link GetRequest} class represents a GET request.
 * <p>
 * This abstract class defines common functionality used to implement derived GET request classes.
 */
public abstract class GetRequest extends BaseRequest {
    public static final String METHOD = "GET";

    /**
     * Constructs a new {@link GetRequest} object.
     * @param path the request resource path
     */
    protected GetRequest(final String path) {

        // This fixes the HTTP method, so subclasses supply only the path with their placeholders
        // filled.
        super(METHOD, path);

    }

}
