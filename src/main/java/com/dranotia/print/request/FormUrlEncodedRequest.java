package com.dranotia.print.request;

import java.util.HashMap;

/**
 * The {@link FormUrlEncodedRequest} class represents a form-URL-encoded POST request.
 * <p>
 * This abstract class defines common functionality used to implement derived form-URL-encoded POST request classes.
 */
public abstract class FormUrlEncodedRequest extends PostRequest {
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * The HashMap keeps no insertion order, and a repeated key replaces the earlier value.
     */
    private HashMap<String, String> fields = new HashMap<>();

    /**
     * Constructs a new {@link FormUrlEncodedRequest} object.
     * @param path the request resource path
     */
    protected FormUrlEncodedRequest(final String path) {

        super(path);

        // The body field holds the content type; the actual form data lives in fields.
        setBody(CONTENT_TYPE);

    }

    /**
     * Gets all the fields that have been added to this object.
     * @return the map of fields
     */
    public HashMap<String, String> getFields() {
        // A copy is returned, so callers cannot change the fields after construction.
        return new HashMap<>(fields);
    }

    /**
     * Adds a field to this object.
     * @param key the field key
     * @param value the field value
     */
    protected void addField(
        final String key,
        final String value
    ) {
        fields.put(key, value);
    }

}
