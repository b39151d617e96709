/*
 * Appends query parameters to a URL string, passing the name and value through unencoded.
 */
package com.dranotia.google.model;

/**
 * This class helps build properly formatted URLs.
 * 
 * 
 */
public class UrlBuilder {

    public static String appendParam(String url, String name, String value) {
        // Uses "?" when the URL has none yet, otherwise "&": appending convert=true to "a?x=1"
        // gives "a?x=1&convert=true".
        return url + (url.contains("?") ? "&" : "?") + name + "=" + value;
    }

    public static String appendBooleanParam(String url,
                                            String name,
                                            boolean value) {
        return appendParam(url, name, String.valueOf(value));
    }

}
