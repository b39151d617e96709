/*
 * Holds an HTTP request's method, path, accept type and a query string built from key/value pairs,
 * and getUrl joins path and query into what a transport sends; the accept type starts as JSON
 * unless a subclass changes it.
 */
package com.dranotia.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class Request
{
    public static final String CONTENT_TYPE_JSON = "application/json";

    private final String method;
    private final String path;
    private String query;
    private String accept;

    protected Request(String method, String path)
    {
        this.method = method;
        this.path = path;
        this.query = "";
        this.accept = CONTENT_TYPE_JSON;
    }

    public String getMethod()
    {
        return method;
    }

    protected void setAccept(String accept)
    {
        this.accept = accept;
    }

    /**
     * Encodes both key and value as UTF-8 and appends them, joined by '&' after the first pair; if
     * encoding throws, the raw pair is appended instead.
     */
    protected void addParam(String key, String value) {
        String item;
        try {
            item = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            item = key + "=" + value;
        }
        if (0 == query.length()) {
            query = item;
        } else {
            query += "&" + item;
        }
    }

    public String getPath()
    {
        return path;
    }

    public String getQuery()
    {
        return query;
    }

    public String getUrl()
    {
        String url = getQuery();
        // An empty query yields the bare path; e.g. path /a with params x=1 and y=2 gives
        // /a?x=1&y=2.
        return (0 == url.length()) ? path : path + "?" + url;
    }

    public String getAccept()
    {
        return accept;
    }
}
