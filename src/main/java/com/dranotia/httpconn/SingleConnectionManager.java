/*
 * Single-connection manager whose connection operator is a ConnectionOperator. Each connection it
 * opens is therefore a ParsingClientConnection with lenient header parsing.
 */
package com.dranotia.httpconn;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

public class SingleConnectionManager extends org.apache.http.impl.conn.SingleClientConnManager {
    public SingleConnectionManager(final HttpParams params, final SchemeRegistry schreg) {
        super(params, schreg);
    }

    protected ClientConnectionOperator createConnectionOperator(final SchemeRegistry schreg) {
        return new ConnectionOperator(schreg);
    }
}
