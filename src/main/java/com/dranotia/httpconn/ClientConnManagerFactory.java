/*
 * Supplies the connection manager that routes client connections through this package's chain:
 * SingleConnectionManager, then ConnectionOperator, then ParsingClientConnection with its lenient
 * header parsing.
 */
package com.dranotia.httpconn;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

public class ClientConnManagerFactory implements org.apache.http.conn.ClientConnectionManagerFactory {
    public ClientConnManagerFactory() {
        super();
    }

    public ClientConnectionManager newInstance(final HttpParams params, final SchemeRegistry schemeRegistry) {
        return new SingleConnectionManager(params, schemeRegistry);
    }
}
