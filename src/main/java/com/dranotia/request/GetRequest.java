/*
 * Base for GET requests: fixes the method to GET, taking only the path.
 */
package com.dranotia.request;

public abstract class GetRequest extends Request
{
    public static final String METHOD_GET = "GET";

    protected GetRequest(String path)
    {
        super(METHOD_GET, path);
    }
}
