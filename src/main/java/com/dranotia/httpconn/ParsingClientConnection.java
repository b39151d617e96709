/*
 * Client connection that builds its response parser from HttpResponseParser with a
 * HeaderLineParser. Malformed header lines in responses therefore become empty headers rather than
 * raising ParseException.
 */
package com.dranotia.httpconn;

import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.io.HttpResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.params.HttpParams;

public class ParsingClientConnection extends org.apache.http.impl.conn.DefaultClientConnection {
    protected HttpMessageParser createResponseParser(final SessionInputBuffer buffer, final HttpResponseFactory responseFactory, final HttpParams params) {
        return new HttpResponseParser(buffer, new HeaderLineParser(), responseFactory, params);
    }
}
