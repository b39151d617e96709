/*
 * Holds the parts of an HTTP request that every subclass shares. Method and path are fixed when
 * the object is built, while subclass constructors adjust the query, accept type, body and timeout
 * through protected setters. Query pairs accumulate in call order, and getFullPath joins them to
 * the path.
 */
package com.dranotia.print.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseRequest {
    public static final String MEDIA_JSON = "application/json";
    public static final String MEDIA_PDF = "application/pdf";
    public static final String MEDIA_JPEG = "image/jpeg";
    public static final String MEDIA_PNG = "image/png";

    private final String method;
    private final String path;
    private String query;
    private String accept;
    private String body;
    private int timeout;

    protected BaseRequest(
        final String method,
        final String path
    ) {

        this.method = method;
        this.path = path;
        this.query = "";
        this.accept = MEDIA_JSON;
        this.body = "";
        this.timeout = 0;

    }

    protected void setAccept(final String accept) {
        this.accept = accept;
    }

    public String getMethod() {
        return method;
    }

    protected void setBody(final String body) {
        this.body = body;
    }

    protected void addParam(
        final String key,
        final String value
    ) {

        try {

            // Percent-encodes key and value as UTF-8 before appending, whereas addQuery inserts
            // text unchanged; for example a value "a b" becomes "a+b".
            addQuery(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(value, "UTF-8"));

        }
        catch (final UnsupportedEncodingException exception) {

            exception.printStackTrace();

            // If encoding fails, the pair is appended unencoded.
            addQuery(key, value);

        }

    }

    public String getPath() {
        return path;
    }

    protected void addQuery(
        final String key,
        final String value
    ) {

        final String qry = key + "=" + value;

        // Only later pairs get a leading "&"; for example "source={source}" followed by sort
        // "title" gives "source={source}&sort=title".
        if (query.length() == 0)
            query = qry;
        else
            query += "&" + qry;

    }

    public String getQuery() {
        return query;
    }

    protected void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public String getFullPath() {

        final String query = getQuery();

        // With an empty query the bare path is returned, for example "/info".
        return query.length() == 0 ? path : path + "?" + query;

    }

    public String getAccept() {
        return accept;
    }

    public String getBody() {
        return body;
    }

    public int getTimeout() {
        return timeout;
    }

}
