package com.dranotia.print.request;

/**
 * The {@link GetInfoRequest} class represents a get info request.
 * <p>
 * Use this request to get information about the server.
 */
public class GetInfoRequest extends GetRequest {
    private static final String PATH = "/info";

    /**
     * Constructs a new {@link GetInfoRequest} object.
     */
    public GetInfoRequest() {
        // This is a server-level path with no {user} placeholder, and it adds no source query.
        super(PATH);
    }

}
