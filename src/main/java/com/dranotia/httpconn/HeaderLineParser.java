/*
 * Header line parser for HttpCore response parsing. A line that BufferedHeader rejects with
 * ParseException yields a header with an empty name and value instead of an exception.
 */
package com.dranotia.httpconn;

import org.apache.http.Header;
import org.apache.http.ParseException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.CharArrayBuffer;

public class HeaderLineParser extends org.apache.http.message.BasicLineParser {
    public Header parseHeader(final CharArrayBuffer buffer)
    {
        Header result;
        try {
            result = new BufferedHeader(buffer);
        } catch (ParseException ex) {
            result = new BasicHeader("", "");
        }

        return result;
    }
}
