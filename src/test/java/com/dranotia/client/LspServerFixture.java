/*
 * Starts one LspServer on a free loopback port before a test class and stops it afterwards, and
 * gives subclasses its base URL. It also holds a small fixed PDF, helpers that turn a dispatcher
 * response into JSON or bytes, and a second server that answers without a body for the error-path
 * tests.
 */
package com.dranotia.client;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import lsp.LspServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The LspServer stand-in on a free loopback port, for the client library tests. */
public abstract class LspServerFixture {

    /**
     * ISO-8859-1 maps each character to exactly one byte, so uploads and downloads can be compared
     * byte for byte with this array. The trailer declares two pages, and the preview test asks for
     * page 2.
     */
    public static final byte[] PDF = ("%PDF-1.4\n1 0 obj <</Type /Pages /Count 2>>\n2 0 obj <</Type /Page>>\n"
            + "3 0 obj <</Type /Page>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Set by startServer; null until a subclass's class setup has run.
     */
    protected static LspServer server;
    protected static String url;
    /**
     * A single counter shared by every subclass. Tests increment it to build user names that are
     * not yet in use.
     */
    protected static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so the URL has to be built from getPort() after
        // start.
        server = new LspServer(0).start();
        url = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static JsonNode json(Object response) throws Exception {
        // The cast assumes the response is a String holding JSON; any other type throws
        // ClassCastException.
        return new ObjectMapper().readTree((String) response);
    }

    protected static byte[] bytes(Object response) throws Exception {
        // try-with-resources closes the response stream even when reading it fails.
        try (InputStream in = (InputStream) response) {
            return in.readAllBytes();
        }
    }

    /** PDF as a stream whose available() first reports only its first half. */
    protected static InputStream inTwoHalves() {
        // Integer division puts the odd byte, if there is one, into the second part.
        int half = PDF.length / 2;
        return new SequenceInputStream(new ByteArrayInputStream(PDF, 0, half),
                new ByteArrayInputStream(PDF, half, PDF.length - half));
    }

    /** A started loopback server that answers every request with 204 and no body. */
    protected static HttpServer emptyServer() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        empty.start();
        return empty;
    }
}
