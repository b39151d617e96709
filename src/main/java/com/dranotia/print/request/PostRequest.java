package com.dranotia.print.request;

/**
 * The {@link PostRequest} class represents a POST request.
 * <p>
 * This abstract class defines common functionality used to implement derived POST request classes.
 */
public abstract class PostRequest extends BaseRequest {
    public static final String METHOD = "POST";

    /**
     * Constructs a new {@link PostRequest} object.
     * @param path the request resource path
     */
    protected PostRequest(final String path) {

        super(METHOD, path);

    }

}
