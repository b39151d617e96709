/*
 * Exercises the cloud print client end to end through ServiceDispatcher against the LspServer
 * fixture. Each test gets a fresh user from dispatcher(), which fetches a token through the auth
 * dispatcher and builds a DispatchTask with it, so document lists start empty. The upload, list
 * and download helpers feed their JSON or byte results back into later requests, chiefly the
 * document id. The error-path tests check which exception type and status code each failure
 * reaches the caller with.
 */
package com.dranotia.cloudprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dranotia.client.LspServerFixture;
import com.dranotia.cloudprint.dispatch.DispatchTask;
import com.dranotia.cloudprint.dispatch.NoResponseDispatchException;
import com.dranotia.cloudprint.dispatch.ProgressTracker;
import com.dranotia.cloudprint.dispatch.ResponseSource;
import com.dranotia.cloudprint.dispatch.StatusCodeDispatchException;
import com.dranotia.cloudprint.request.DeleteDocumentRequest;
import com.dranotia.cloudprint.request.DeleteDocumentsRequest;
import com.dranotia.cloudprint.request.DocumentMetadata;
import com.dranotia.cloudprint.request.DownloadDocumentRequest;
import com.dranotia.cloudprint.request.GetDocumentMetadataRequest;
import com.dranotia.cloudprint.request.GetDocumentPreviewRequest;
import com.dranotia.cloudprint.request.GetInfoRequest;
import com.dranotia.cloudprint.request.ListDocumentsRequest;
import com.dranotia.cloudprint.request.Request;
import com.dranotia.cloudprint.request.SortDocumentsRequest;
import com.dranotia.cloudprint.request.UpdateDocumentMetadataRequest;
import com.dranotia.cloudprint.request.UploadDocumentRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** The cloud print client, as a caller uses it through ServiceDispatcher. */
public class CloudPrintTest extends LspServerFixture {

    /**
     * The pre-increment gives each call a new name, such as cp1, then cp2, so no test sees another
     * test's documents.
     */
    static DispatchTask dispatcher() throws Exception {
        String user = "cp" + (++users);
        // The auth response is JSON whose "token" field is what createDispatcher expects.
        String token = json(ServiceDispatcher.getInstance().createAuthDispatcher(url).fetch(user, "pw")).get("token").asText();
        return ServiceDispatcher.getInstance().createDispatcher(url, user, token);
    }

    static String upload(DispatchTask d, String title) throws Exception {
        DocumentMetadata m = new DocumentMetadata();
        m.setTitle(title);
        m.setFileName(title + ".pdf");
        // Returns the server-assigned id that the delete, download, preview and metadata requests
        // take.
        return json(d.execute(new UploadDocumentRequest(new ByteArrayInputStream(PDF), m))).get("id").asText();
    }


    static JsonNode list(DispatchTask d) throws Exception {
        return json(d.execute(new ListDocumentsRequest())).get("documents");
    }

    @Test
    public void fetchesAnSsoToken() throws Exception {
        // Both fields come from the same JSON that dispatcher() reads its token from.
        JsonNode t = json(ServiceDispatcher.getInstance().createAuthDispatcher(url).fetch("ann", "secret"));
        assertEquals("ann", t.get("user").asText());
        assertEquals(36, t.get("token").asText().length());
    }

    @Test
    public void getsServerInfo() throws Exception {
        // This dispatcher is built from the URL alone, with no user or token, and server info is
        // still returned.
        assertEquals("1.0", json(ServiceDispatcher.getInstance().createDispatcher(url).execute(new GetInfoRequest()))
                .get("version").asText());
    }

    @Test
    public void uploadsWithProgressFromTheGivenSource() throws Exception {
        DispatchTask d = dispatcher();
        List<Integer> percents = new ArrayList<Integer>();
        // Every percent the tracker reports is collected. The only check is that the last one is
        // 100.
        d.addProgressObserver((o, arg) -> percents.add(((ProgressTracker) o).getPercent()), 10);
        d.setSource("print");
        DocumentMetadata m = new DocumentMetadata();
        m.setFileName("scan.pdf");
        m.setCopies(2);
        JsonNode doc = json(d.execute(new UploadDocumentRequest(new ByteArrayInputStream(PDF), m)));
        assertEquals("scan.pdf", doc.get("filename").asText());
        assertEquals("application/pdf", doc.get("mimeType").asText());
        // asText turns the numeric copies value into "2", so the check passes whether it is stored
        // as a number or as text.
        assertEquals("2", doc.get("copies").asText());
        assertEquals("print", doc.get("source").asText());
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void uploadsTheWholeStreamWhenAvailableIsShort() throws Exception {
        DispatchTask d = dispatcher();
        List<Integer> percents = new ArrayList<Integer>();
        d.addProgressObserver((o, arg) -> percents.add(((ProgressTracker) o).getPercent()), 10);
        DocumentMetadata m = new DocumentMetadata();
        m.setFileName("scan.pdf");
        // inTwoHalves reports only half the bytes in available(). A download equal to the whole
        // PDF shows the client read to the end of the stream rather than trusting available().
        String id = json(d.execute(new UploadDocumentRequest(inTwoHalves(), m))).get("id").asText();
        assertArrayEquals(PDF, bytes(d.execute(new DownloadDocumentRequest(id, Request.PDF_CONTENT_TYPE))));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void listsDocuments() throws Exception {
        DispatchTask d = dispatcher();
        String a = upload(d, "a");
        String b = upload(d, "b");
        // For a new user the list keeps upload order: a first, then b.
        assertEquals(a, list(d).get(0).get("id").asText());
        assertEquals(b, list(d).get(1).get("id").asText());
    }

    @Test
    public void deletesOneAndMany() throws Exception {
        DispatchTask d = dispatcher();
        String a = upload(d, "a"), b = upload(d, "b"), c = upload(d, "c");
        d.execute(new DeleteDocumentRequest(a));
        // One id is removed with the single-delete request and two with the bulk one. An empty
        // list shows all three are gone.
        d.execute(new DeleteDocumentsRequest(new String[] { b, c }));
        assertEquals(0, list(d).size());
    }

    @Test
    public void downloadsThePdf() throws Exception {
        DispatchTask d = dispatcher();
        String id = upload(d, "doc");
        assertArrayEquals(PDF, bytes(d.execute(new DownloadDocumentRequest(id, Request.PDF_CONTENT_TYPE))));
    }

    @Test
    public void previewsPagesAsPdfJpegAndPng() throws Exception {
        DispatchTask d = dispatcher();
        String id = upload(d, "doc");
        // A PDF preview comes back as the whole uploaded file. The JPEG and PNG previews are
        // decoded by ImageIO and must have a height of 110.
        assertArrayEquals(PDF, bytes(d.execute(new GetDocumentPreviewRequest(id, 1, Request.PDF_CONTENT_TYPE))));
        for (String type : new String[] { Request.JPEG_CONTENT_TYPE, Request.PNG_CONTENT_TYPE }) {
            InputStream image = (InputStream) d.execute(new GetDocumentPreviewRequest(id, 2, type));
            assertEquals(110, ImageIO.read(image).getHeight());
        }
    }

    @Test
    public void getsAndUpdatesMetadata() throws Exception {
        DispatchTask d = dispatcher();
        String id = upload(d, "doc");
        DocumentMetadata m = new DocumentMetadata();
        m.setTitle("Two up");
        m.setNUp(2);
        m.setColorEnabled(false);
        d.execute(new UpdateDocumentMetadataRequest(id, m));
        // The metadata is read back with a separate request, so the asserts check what the server
        // stored, not the local object.
        JsonNode doc = json(d.execute(new GetDocumentMetadataRequest(id)));
        assertEquals("Two up", doc.get("title").asText());
        assertEquals("2", doc.get("nUp").asText());
        // Turning color off comes back as the text "false" under the key "color".
        assertEquals("false", doc.get("color").asText());
    }

    @Test
    public void sortsDocuments() throws Exception {
        DispatchTask d = dispatcher();
        upload(d, "a");
        upload(d, "b");
        // Sorting by title in descending order puts "b" before "a".
        d.execute(new SortDocumentsRequest(SortDocumentsRequest.SORT_BY_TITLE, SortDocumentsRequest.ORDER_DESC));
        assertEquals("b", list(d).get(0).get("title").asText());
    }

    @Test
    public void mediaTypesSortAndSourceValuesBuiltAtRuntimeAreAccepted() throws Exception {
        DispatchTask d = dispatcher();
        // new String gives values equal to the constants but not the same objects, so any check by
        // reference would reject them. The test needs every check to use equals.
        d.setSource(new String("web"));
        upload(d, "a");
        String id = upload(d, "b");
        assertArrayEquals(PDF, bytes(d.execute(new DownloadDocumentRequest(id, new String(Request.PDF_CONTENT_TYPE)))));
        assertArrayEquals(PDF, bytes(d.execute(new GetDocumentPreviewRequest(id, 1, new String(Request.PDF_CONTENT_TYPE)))));
        d.execute(new SortDocumentsRequest(new String("title"), new String("desc")));
        assertEquals("b", list(d).get(0).get("title").asText());
        assertEquals("web", list(d).get(0).get("source").asText());
    }

    @Test
    public void hostPortAndTenantReachTheTenantsService() throws Exception {
        ServiceDispatcher sd = ServiceDispatcher.getInstance();
        // Uses the host, port and tenant form instead of a URL. The token fetched for tenant
        // "acme" then authorises the dispatcher for that same tenant.
        String token = json(sd.createAuthDispatcher("127.0.0.1", server.getPort(), "acme").fetch("ann", "pw"))
                .get("token").asText();
        DispatchTask d = sd.createDispatcher("127.0.0.1", server.getPort(), "acme", "ann", token);
        upload(d, "tenant");
        assertEquals("tenant", list(d).get(0).get("title").asText());
    }

    @Test
    public void shutdownStopsTheDispatcher() throws Exception {
        DispatchTask d = dispatcher();
        d.shutdown();
        assertTrue(d.isShutdown());
        // After shutdown the dispatcher refuses new requests with UnsupportedOperationException
        // instead of sending them.
        assertThrows(UnsupportedOperationException.class, () -> d.execute(new ListDocumentsRequest()));
    }

    // ---- error paths

    @Test
    public void statusOtherThan200Throws() throws Exception {
        ServiceDispatcher sd = ServiceDispatcher.getInstance();
        // The first fetch for bob with "pw" succeeds. After that, a different password for bob is
        // refused as unauthorized.
        sd.createAuthDispatcher(url).fetch("bob", "pw");
        StatusCodeDispatchException wrongPassword = assertThrows(StatusCodeDispatchException.class,
                () -> sd.createAuthDispatcher(url).fetch("bob", "wrong"));
        assertTrue(wrongPassword.isUnauthorized());
        StatusCodeDispatchException forged = assertThrows(StatusCodeDispatchException.class,
                () -> sd.createDispatcher(url, "bob", "forged").execute(new ListDocumentsRequest()));
        assertTrue(forged.isUnauthorized());
        StatusCodeDispatchException missing = assertThrows(StatusCodeDispatchException.class,
                () -> dispatcher().execute(new GetDocumentMetadataRequest("nothing")));
        // A fresh user asking for an id that does not exist gets the plain 404 status.
        assertEquals(404, missing.getStatusCode());
    }

    @Test
    public void dispatchersWorkAfterAnError() throws Exception {
        DispatchTask d = dispatcher();
        assertThrows(StatusCodeDispatchException.class, () -> d.execute(new GetDocumentMetadataRequest("nothing")));
        // The same dispatcher still sends requests after the failed lookup.
        assertEquals(0, list(d).size());

        ResponseSource auth = ServiceDispatcher.getInstance().createAuthDispatcher(url);
        auth.fetch("carl", "pw");
        assertThrows(StatusCodeDispatchException.class, () -> auth.fetch("carl", "wrong"));
        // The same auth source also recovers after a refused password.
        assertEquals("carl", json(auth.fetch("carl", "pw")).get("user").asText());
    }

    @Test
    public void answerWithoutABodyThrowsItsStatus() throws Exception {
        HttpServer empty = emptyServer();
        try {
            String at = "http://127.0.0.1:" + empty.getAddress().getPort();
            ServiceDispatcher sd = ServiceDispatcher.getInstance();
            // A 204 with no body is still thrown as a StatusCodeDispatchException carrying 204,
            // both for a dispatcher and for an auth fetch.
            assertEquals(204, assertThrows(StatusCodeDispatchException.class,
                    () -> sd.createDispatcher(at, "u", "t").execute(new DeleteDocumentRequest("d1"))).getStatusCode());
            assertEquals(204, assertThrows(StatusCodeDispatchException.class,
                    () -> sd.createAuthDispatcher(at).fetch("u", "p")).getStatusCode());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void noServerGivesNoResponse() throws Exception {
        int closed;
        // The socket takes a free port and is closed at once, so nothing listens there and a
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ServiceDispatcher sd = ServiceDispatcher.getInstance();
        // A refused connection, with the tenant passed as null, gives NoResponseDispatchException
        // rather than a status-code exception.
        assertThrows(NoResponseDispatchException.class,
                () -> sd.createDispatcher("127.0.0.1", closed, null).execute(new GetInfoRequest()));
        assertThrows(NoResponseDispatchException.class,
                () -> sd.createAuthDispatcher("127.0.0.1", closed, null).fetch("u", "p"));
    }

    @Test
    public void sourceOutsideTheFourIsRefused() throws Exception {
        DispatchTask d = dispatcher();
        // setSource checks its value at once and throws before any request is sent.
        assertThrows(IllegalArgumentException.class, () -> d.setSource("fax"));
    }
}
