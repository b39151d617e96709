package com.dranotia.client;

import java.nio.charset.StandardCharsets;

import lsp.LspServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The LspServer stand-in on a free loopback port, for the client library tests. */
public abstract class LspServerFixture {

    public static final byte[] PDF = ("%PDF-1.4\n1 0 obj <</Type /Pages /Count 2>>\n2 0 obj <</Type /Page>>\n"
            + "3 0 obj <</Type /Page>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

    protected static LspServer server;
    protected static String url;
    protected static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LspServer(0).start();
        url = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static JsonNode json(Object response) throws Exception {
        return new ObjectMapper().readTree((String) response);
    }
}
