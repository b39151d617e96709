package com.dranotia.print.request;

/**
 * The {@link PutRequest} class represents a PUT request.
 * <p>
 * This abstract class defines common functionality used to implement derived PUT request classes.
 */
public abstract class PutRequest extends BaseRequest {
    public static final String METHOD = "PUT";

    /**
     * Constructs a new {@link PutRequest} object.
     * @param path the request resource path
     */
    protected PutRequest(final String path) {

        super(METHOD, path);

    }

}
