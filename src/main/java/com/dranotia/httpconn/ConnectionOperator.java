/*
 * Connection operator whose only change is that each connection it creates is a
 * ParsingClientConnection, so responses on it are read with HeaderLineParser.
 */
package com.dranotia.httpconn;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;

public class ConnectionOperator extends org.apache.http.impl.conn.DefaultClientConnectionOperator {
    public ConnectionOperator(final SchemeRegistry schemes) {
        super(schemes);
    }

    public OperatedClientConnection createConnection() {
        return new ParsingClientConnection();
    }
}
