/*
 * Exercises the three client families that LspConfig builds, document services, print release and
 * SSO, against the server at url, checking each request's JSON or byte answer. Helpers give each
 * test a fresh user name and an SSO token for it, so the per-account counts asserted below start
 * from an empty account. The error tests check which exception each family throws for a status
 * outside 2xx and for a port with no listener, that a body-less answer gives null, and that a
 * client still works after an exception.
 */
package com.dranotia.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dranotia.api.request.CopyFileDuplicateRequest;
import com.dranotia.api.request.CopyFileRequest;
import com.dranotia.api.request.CreateDocumentRequest;
import com.dranotia.api.request.CreateFolderRequest;
import com.dranotia.api.request.DeleteFolderRequest;
import com.dranotia.api.request.GetAccountRequest;
import com.dranotia.api.request.GetDocumentContentRequest;
import com.dranotia.api.request.GetDocumentRequest;
import com.dranotia.api.request.ListDocumentsRequest;
import com.dranotia.api.request.MoveFileDuplicateRequest;
import com.dranotia.api.request.MoveFileRequest;
import com.dranotia.api.request.SearchRequest;
import com.dranotia.api.request.UpdateDocumentRequest;
import com.dranotia.client.dispatch.DispatchClient;
import com.dranotia.client.http.NoResponseException;
import com.dranotia.client.http.ProgressTracker;
import com.dranotia.client.http.StatusCodeException;
import com.dranotia.client.metadata.DocumentMetadata;
import com.dranotia.print.request.DeletePrintDocumentRequest;
import com.dranotia.print.request.DeletePrintDocumentsRequest;
import com.dranotia.print.request.BaseRequest;
import com.dranotia.print.request.CreateReleaseRequest;
import com.dranotia.print.request.DeleteDocumentsRequest;
import com.dranotia.print.request.DownloadDocumentRequest;
import com.dranotia.print.request.GetDocumentMetadataRequest;
import com.dranotia.print.request.GetDocumentsRequest;
import com.dranotia.print.request.GetInfoRequest;
import com.dranotia.print.request.GetPagePreviewRequest;
import com.dranotia.print.request.GetPrintReleasePermissionRequest;
import com.dranotia.print.request.SortDocumentsRequest;
import com.dranotia.print.request.UpdateDocumentMetadataRequest;
import com.dranotia.print.request.UploadDocumentRequest;
import com.dranotia.print.settings.PrintOptions;
import com.dranotia.print.settings.PrintSettings;
import com.dranotia.print.transport.ErrorResponseException;
import com.dranotia.print.transport.RequestTransport;
import com.dranotia.request.TokenRequest;
import com.dranotia.sso.Transport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import lsp.LspServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** Document services, print release and SSO, as a caller uses them through LspConfig. */
public class LspClientTest extends LspServerFixture {

    /**
     * Asks the SSO client for a token with the fixed password pw and returns the token field of
     * the JSON answer; the error tests rely on another password being refused for a user first
     * seen with pw.
     */
    static String token(String user) throws Exception {
        return json(LspConfig.getInstance().createSsoClient(url).execute(new TokenRequest(user, "pw")))
                .get("token").asText();
    }

    /**
     * users is a shared counter bumped before use, so names run user1, user2 and so on, and each
     * call gives a name not handed out before in this run.
     */
    static String newUser() {
        return "user" + (++users);
    }

    /**
     * Each call makes a new user and token, so the client starts on an empty account; a test that
     * needs one account throughout must keep reusing the returned client.
     */
    DispatchClient docs() throws Exception {
        String user = newUser();
        return LspConfig.getInstance().createDocumentServicesClient(url, user, token(user));
    }

    RequestTransport print() throws Exception {
        String user = newUser();
        return LspConfig.getInstance().createPrintReleaseClient(url, user, token(user));
    }

    /**
     * An empty path puts the document at the root, as the root listings below show; the MIME type
     * is always application/pdf to match the PDF bytes.
     */
    static DocumentMetadata meta(String title, String path, String filename) {
        DocumentMetadata m = new DocumentMetadata();
        m.setTitle(title);
        m.setPath(path);
        m.setFilename(filename);
        m.setMimeType("application/pdf");
        return m;
    }

    /**
     * Uploads the PDF bytes with the given metadata and returns the id the server assigned, which
     * later requests use to address the document.
     */
    static String create(DispatchClient c, DocumentMetadata m) throws Exception {
        return json(c.execute(new CreateDocumentRequest(new ByteArrayInputStream(PDF), m))).get("id").asText();
    }

    /** The PDF as a stream whose available() reports only its first half. */


    static Observer recorder(List<Integer> percents) {
        // Each notification reads the percent from the ProgressTracker that sent it, so the list
        // grows in notification order and tests check only its first and last entries.
        return (o, arg) -> percents.add(((ProgressTracker) o).getPercent());
    }

    // ---- SSO

    @Test
    public void ssoTokenIsIssuedForTheUser() throws Exception {
        // The token is only checked to be non-empty; its value means nothing to the test.
        JsonNode t = json(LspConfig.getInstance().createSsoClient(url).execute(new TokenRequest("sso", "secret")));
        assertEquals("sso", t.get("user").asText());
        assertFalse(t.get("token").asText().isEmpty());
    }

    // ---- document services

    @Test
    public void uploadsADocumentWithProgress() throws Exception {
        DispatchClient c = docs();
        List<Integer> percents = new ArrayList<Integer>();
        // Percents must start at 0 and end at 100 for an upload of the whole PDF.
        c.setProgressObserver(recorder(percents), 10);
        JsonNode d = json(c.execute(new CreateDocumentRequest(new ByteArrayInputStream(PDF),
                meta("Report", "", "report.pdf"))));
        assertEquals("report.pdf", d.get("filename").asText());
        assertEquals("application/pdf", d.get("mimeType").asText());
        // size is compared with the byte length, so the server must have received every byte.
        assertEquals(PDF.length, d.get("size").asInt());
        assertEquals(0, (int) percents.get(0));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    /**
     * The same percents list serves both clients, so the final check after the print upload reads
     * the value from the second upload. Content equal to PDF proves each client read the stream
     * past what available() reported.
     */
    @Test
    public void uploadsTheWholeStreamWhenAvailableIsShort() throws Exception {
        List<Integer> percents = new ArrayList<Integer>();
        DispatchClient c = docs();
        c.setProgressObserver(recorder(percents), 5);
        String id = json(c.execute(new CreateDocumentRequest(inTwoHalves(), meta("Doc", "", "doc.pdf")))).get("id").asText();
        assertArrayEquals(PDF, bytes(c.execute(new GetDocumentContentRequest(id))));
        assertEquals(100, (int) percents.get(percents.size() - 1));
        RequestTransport t = print();
        t.setObserver(recorder(percents), 5);
        String printId = json(t.execute(new UploadDocumentRequest(inTwoHalves(), settings("Memo", "memo.pdf")))).get("id").asText();
        assertArrayEquals(PDF, bytes(t.execute(new DownloadDocumentRequest(printId, BaseRequest.MEDIA_PDF))));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void getsTheAccount() throws Exception {
        DispatchClient c = docs();
        create(c, meta("One", "", "one.pdf"));
        JsonNode a = json(c.execute(new GetAccountRequest()));
        // Exactly one document and PDF.length bytes hold only because docs() gave this test its
        // own account.
        assertEquals(1, a.get("documents").asInt());
        assertEquals(PDF.length, a.get("bytes").asInt());
    }

    @Test
    public void listsAFolder() throws Exception {
        DispatchClient c = docs();
        c.execute(new CreateFolderRequest("/work"));
        create(c, meta("Root", "", "root.pdf"));
        String inWork = create(c, meta("Work", "/work", "work.pdf"));
        JsonNode list = json(c.execute(new ListDocumentsRequest("/work")));
        // Only the document created under /work is listed there, and the root listing names /work
        // as its first folder.
        assertEquals(1, list.get("documents").size());
        assertEquals(inWork, list.get("documents").get(0).get("id").asText());
        assertEquals("/work", json(c.execute(new ListDocumentsRequest("/"))).get("folders").get(0).asText());
    }

    @Test
    public void getsDocumentMetadata() throws Exception {
        DispatchClient c = docs();
        DocumentMetadata m = meta("Plan", "", "plan.pdf");
        m.setDescription("the plan");
        JsonNode d = json(c.execute(new GetDocumentRequest(create(c, m))));
        assertEquals("Plan", d.get("title").asText());
        assertEquals("the plan", d.get("description").asText());
        // The page count is not set in the metadata, so the 2 comes from the uploaded content.
        assertEquals(2, d.get("pageCount").asInt());
    }

    @Test
    public void searchesDocuments() throws Exception {
        DispatchClient c = docs();
        DocumentMetadata m = meta("March", "", "m.pdf");
        m.setTags("invoice");
        String id = create(c, m);
        create(c, meta("Letter", "", "l.pdf"));
        // Only the document tagged invoice matches; Letter has no tags and must not be returned.
        JsonNode found = json(c.execute(new SearchRequest("invoice"))).get("documents");
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).get("id").asText());
    }

    @Test
    public void downloadsContent() throws Exception {
        DispatchClient c = docs();
        String id = create(c, meta("Doc", "", "doc.pdf"));
        assertArrayEquals(PDF, bytes(c.execute(new GetDocumentContentRequest(id, GetDocumentContentRequest.FORMAT_PDF))));
    }

    @Test
    public void uploadsANewRevision() throws Exception {
        DispatchClient c = docs();
        String id = create(c, meta("Doc", "", "doc.pdf"));
        // ISO-8859-1 maps each character to one byte, so v2 holds exactly the string's characters.
        byte[] v2 = "%PDF-1.4 second".getBytes(StandardCharsets.ISO_8859_1);
        JsonNode d = json(c.execute(new UpdateDocumentRequest(id, new ByteArrayInputStream(v2), meta("Doc 2", "", "doc.pdf"))));
        // One update on a new document gives revision 2, and the content now reads back as v2
        // rather than PDF.
        assertEquals(2, d.get("revision").asInt());
        assertEquals("Doc 2", d.get("title").asText());
        assertArrayEquals(v2, bytes(c.execute(new GetDocumentContentRequest(id))));
    }

    @Test
    public void updatesMetadata() throws Exception {
        DispatchClient c = docs();
        String id = create(c, meta("Old", "", "doc.pdf"));
        // m sets only tags, so the title staying Old shows that unset fields leave stored values
        // unchanged.
        DocumentMetadata m = new DocumentMetadata();
        m.setTags("kept");
        c.execute(new com.dranotia.api.request.UpdateDocumentMetadataRequest(id, m));
        JsonNode d = json(c.execute(new GetDocumentRequest(id)));
        assertEquals("Old", d.get("title").asText());
        assertEquals("kept", d.get("tags").asText());
    }

    @Test
    public void deletesADocument() throws Exception {
        DispatchClient c = docs();
        String id = create(c, meta("Gone", "", "gone.pdf"));
        c.execute(new com.dranotia.api.request.DeleteDocumentRequest(id));
        // The account count falling to 0 shows the delete took effect.
        assertEquals(0, json(c.execute(new GetAccountRequest())).get("documents").asInt());
    }

    @Test
    public void copiesAndMovesFiles() throws Exception {
        DispatchClient c = docs();
        c.execute(new CreateFolderRequest("/b"));
        create(c, meta("A", "", "a.pdf"));
        c.execute(new CopyFileRequest("/a.pdf", "/b/a.pdf"));
        c.execute(new CopyFileDuplicateRequest("/a.pdf", "/a2.pdf"));
        c.execute(new MoveFileRequest("/a2.pdf", "/b/a3.pdf"));
        c.execute(new MoveFileDuplicateRequest("/b/a.pdf", "/a4.pdf"));
        // Trace: after create the root holds a.pdf; the copy adds /b/a.pdf; the duplicate copy
        // adds /a2.pdf; the move turns /a2.pdf into /b/a3.pdf; the duplicate move turns /b/a.pdf
        // into /a4.pdf. That leaves a.pdf and a4.pdf at the root and only a3.pdf in /b.
        assertEquals(2, json(c.execute(new ListDocumentsRequest("/"))).get("documents").size());
        JsonNode inB = json(c.execute(new ListDocumentsRequest("/b"))).get("documents");
        assertEquals(1, inB.size());
        assertEquals("a3.pdf", inB.get(0).get("filename").asText());
    }

    @Test
    public void createsAndDeletesAFolder() throws Exception {
        DispatchClient c = docs();
        c.execute(new CreateFolderRequest("/tmp"));
        create(c, meta("T", "/tmp", "t.pdf"));
        c.execute(new DeleteFolderRequest("/tmp"));
        JsonNode a = json(c.execute(new GetAccountRequest()));
        assertEquals(0, a.get("documents").asInt());
        // Deleting /tmp took its document with it, and the account then reports exactly one
        // folder.
        assertEquals(1, a.get("folders").size());
    }

    // ---- print release

    static PrintSettings settings(String title, String fileName) {
        // Only title and file name are set; every other print setting keeps the value a new
        // PrintSettings starts with.
        PrintSettings s = new PrintSettings();
        s.setTitle(title);
        s.setFileName(fileName);
        return s;
    }

    /**
     * The file name is the title plus .pdf, and the returned id is what the print requests below
     * address.
     */
    static String upload(RequestTransport t, String title) throws Exception {
        return json(t.execute(new UploadDocumentRequest(new ByteArrayInputStream(PDF), settings(title, title + ".pdf"))))
                .get("id").asText();
    }

    @Test
    public void getsServerInfo() throws Exception {
        // The info request works on a client built from the URL alone, with no user or token.
        JsonNode info = json(LspConfig.getInstance().createPrintReleaseClient(url).execute(new GetInfoRequest()));
        assertEquals("1.0", info.get("version").asText());
    }

    @Test
    public void uploadsAPrintDocumentWithProgress() throws Exception {
        RequestTransport t = print();
        List<Integer> percents = new ArrayList<Integer>();
        t.setObserver(recorder(percents), 5);
        t.setSource("web");
        JsonNode d = json(t.execute(new UploadDocumentRequest(new ByteArrayInputStream(PDF), settings("Memo", "memo.pdf"))));
        assertEquals("memo.pdf", d.get("filename").asText());
        assertEquals("application/pdf", d.get("mimeType").asText());
        // color was never set by settings yet comes back as the string true, and source comes from
        // setSource on the transport, not from the settings.
        assertEquals("true", d.get("color").asText());
        assertEquals("web", d.get("source").asText());
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void listsPrintDocuments() throws Exception {
        RequestTransport t = print();
        String a = upload(t, "a");
        String b = upload(t, "b");
        JsonNode list = json(t.execute(new GetDocumentsRequest())).get("documents");
        // Documents list in upload order, a before b.
        assertEquals(a, list.get(0).get("id").asText());
        assertEquals(b, list.get(1).get("id").asText());
    }

    @Test
    public void downloadsAPrintDocumentWithAndWithoutPjl() throws Exception {
        RequestTransport t = print();
        String id = upload(t, "doc");
        assertArrayEquals(PDF, bytes(t.execute(new DownloadDocumentRequest(id, BaseRequest.MEDIA_PDF))));
        // ISO-8859-1 keeps bytes one to one, so the PJL variant is checked as text: it begins with
        // the escape-prefixed @PJL JOB header, and the unchanged PDF follows the ENTER LANGUAGE
        // line and its CRLF.
        String pjl = new String(bytes(t.execute(new DownloadDocumentRequest(id, BaseRequest.MEDIA_PDF, true))),
                StandardCharsets.ISO_8859_1);
        assertTrue(pjl.startsWith("\u001b%-12345X@PJL JOB"));
        assertTrue(pjl.contains("@PJL ENTER LANGUAGE=PDF\r\n" + new String(PDF, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void getsAPagePreview() throws Exception {
        RequestTransport t = print();
        String id = upload(t, "doc");
        // Page 2 is requested, so the PDF must have at least two pages; the preview is checked
        // only by its width of 85 pixels.
        InputStream png = (InputStream) t.execute(new GetPagePreviewRequest(id, 2, BaseRequest.MEDIA_PNG));
        assertEquals(85, ImageIO.read(png).getWidth());
    }

    @Test
    public void getsAndUpdatesPrintMetadata() throws Exception {
        RequestTransport t = print();
        String id = upload(t, "doc");
        PrintSettings s = settings("Renamed", "doc.pdf");
        s.setCopies(3);
        s.setDuplex(PrintSettings.DUPLEX_LONG_EDGE);
        t.execute(new UpdateDocumentMetadataRequest(id, s));
        JsonNode d = json(t.execute(new GetDocumentMetadataRequest(id)));
        assertEquals("Renamed", d.get("title").asText());
        // copies and duplex come back as strings, with the long-edge constant stored as long.
        assertEquals("3", d.get("copies").asText());
        assertEquals("long", d.get("duplex").asText());
    }

    @Test
    public void sortsPrintDocuments() throws Exception {
        RequestTransport t = print();
        upload(t, "b");
        upload(t, "a");
        // Uploads went b then a, so the a-before-b order comes from the sort, which the server
        // keeps for later listings.
        t.execute(new SortDocumentsRequest(SortDocumentsRequest.SORT_TITLE, SortDocumentsRequest.ORDER_ASC));
        JsonNode list = json(t.execute(new GetDocumentsRequest())).get("documents");
        assertEquals("a", list.get(0).get("title").asText());
        assertEquals("b", list.get(1).get("title").asText());
    }

    @Test
    public void deletesPrintDocumentsInBothFamilies() throws Exception {
        RequestTransport t = print();
        String[] ids = new String[6];
        for (int i = 0; i < ids.length; i++) ids[i] = upload(t, "d" + i);
        // Ids 0 to 2 go through DeleteDocumentRequest and DeleteDocumentsRequest, ids 3 to 5
        // through DeletePrintDocumentRequest and DeletePrintDocumentsRequest; the empty list
        // afterwards shows every one took effect.
        t.execute(new com.dranotia.print.request.DeleteDocumentRequest(ids[0]));
        t.execute(new DeleteDocumentsRequest(new String[] { ids[1], ids[2] }));
        t.execute(new DeletePrintDocumentRequest(ids[3]));
        t.execute(new DeletePrintDocumentsRequest(new String[] { ids[4], ids[5] }));
        assertEquals(0, json(t.execute(new GetDocumentsRequest())).get("documents").size());
    }

    @Test
    public void mediaTypesSortAndSourceValuesBuiltAtRuntimeAreAccepted() throws Exception {
        RequestTransport t = print();
        // Each new String is a distinct instance equal to the constant, so these calls pass only
        // if the request classes and the transport compare such values by content rather than by
        // reference.
        t.setSource(new String("web"));
        upload(t, "b");
        String id = upload(t, "a");
        assertArrayEquals(PDF, bytes(t.execute(new DownloadDocumentRequest(id, new String(BaseRequest.MEDIA_PDF)))));
        assertArrayEquals(PDF, bytes(t.execute(new DownloadDocumentRequest(id, new String(BaseRequest.MEDIA_PDF), false))));
        byte[] png = bytes(t.execute(new GetPagePreviewRequest(id, 1, new String(BaseRequest.MEDIA_PNG))));
        assertEquals(85, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        t.execute(new SortDocumentsRequest(new String("title"), new String("asc")));
        JsonNode list = json(t.execute(new GetDocumentsRequest())).get("documents");
        assertEquals("a", list.get(0).get("title").asText());
        // The first listed document carries the source set through the runtime-built string.
        assertEquals("web", list.get(0).get("source").asText());
    }

    @Test
    public void grantsPrintReleasePermission() throws Exception {
        RequestTransport t = print();
        String id = upload(t, "doc");
        JsonNode p = json(t.execute(new GetPrintReleasePermissionRequest(id, settings("doc", "doc.pdf"))));
        // Two sheets for a two-page document at default settings; remaining is still the full
        // PAGE_QUOTA, so asking permission consumes nothing.
        assertEquals(2, p.get("sheets").asInt());
        assertEquals(LspServer.PAGE_QUOTA, p.get("remaining").asInt());
    }

    @Test
    public void recordsARelease() throws Exception {
        RequestTransport t = print();
        String id = upload(t, "doc");
        PrintOptions o = new PrintOptions();
        o.setCopies(3);
        o.setPagesPerSheet(2);
        JsonNode r = json(t.execute(new CreateReleaseRequest(id, o)));
        assertEquals("3", r.get("copyCount").asText());
        // Two pages at two pages per sheet make one sheet per copy, so 3 copies use 3 sheets and
        // remaining drops by 3 from PAGE_QUOTA.
        assertEquals(3, r.get("sheets").asInt());
        assertEquals(LspServer.PAGE_QUOTA - 3, r.get("remaining").asInt());
    }

    // ---- error paths

    @Test
    public void statusesOutside2xxThrow() throws Exception {
        String user = newUser();
        // Fetching a token first sets this user up with pw before the wrong password is tried.
        token(user);
        StatusCodeException badPassword = assertThrows(StatusCodeException.class,
                () -> LspConfig.getInstance().createSsoClient(url).execute(new TokenRequest(user, "wrong")));
        assertTrue(badPassword.isUnauthorized());
        StatusCodeException missing = assertThrows(StatusCodeException.class,
                () -> docs().execute(new GetDocumentRequest("nothing")));
        assertEquals(404, missing.getStatusCode());
        // A forged token on the print-release client surfaces as ErrorResponseException, while the
        // SSO and document-services clients throw StatusCodeException for statuses outside 2xx.
        ErrorResponseException badToken = assertThrows(ErrorResponseException.class,
                () -> LspConfig.getInstance().createPrintReleaseClient(url, user, "forged").execute(new GetDocumentsRequest()));
        assertTrue(badToken.isUnauthorized());
        RequestTransport t = print();
        PrintSettings many = settings("doc", "doc.pdf");
        // 999 copies of a two-page document ask for more sheets than the quota allows, which the
        // permission request answers with a payment-required error.
        many.setCopies(999);
        String id = upload(t, "doc");
        ErrorResponseException quota = assertThrows(ErrorResponseException.class,
                () -> t.execute(new GetPrintReleasePermissionRequest(id, many)));
        assertTrue(quota.isPaymentRequired());
    }

    @Test
    public void ssoClientWorksAfterAnError() throws Exception {
        String user = newUser();
        Transport sso = LspConfig.getInstance().createSsoClient(url);
        // The same Transport serves a request, fails on the wrong password and then succeeds
        // again, so an error must not leave it unusable.
        sso.execute(new TokenRequest(user, "pw"));
        assertThrows(StatusCodeException.class, () -> sso.execute(new TokenRequest(user, "wrong")));
        assertEquals(user, json(sso.execute(new TokenRequest(user, "pw"))).get("user").asText());
    }

    @Test
    public void documentServicesClientWorksAfterAnError() throws Exception {
        DispatchClient c = docs();
        // After the 404 on an unknown id, the same client must still answer the account request.
        assertThrows(StatusCodeException.class, () -> c.execute(new GetDocumentRequest("nothing")));
        assertEquals(0, json(c.execute(new GetAccountRequest())).get("documents").asInt());
    }

    @Test
    public void printReleaseClientWorksAfterAnError() throws Exception {
        RequestTransport t = print();
        assertThrows(ErrorResponseException.class, () -> t.execute(new GetDocumentMetadataRequest("nothing")));
        assertEquals(0, json(t.execute(new GetDocumentsRequest())).get("documents").size());
    }

    @Test
    public void answersWithoutABodyGiveNull() throws Exception {
        // emptyServer answers without a body, and each of the three clients must then return null
        // from execute instead of throwing.
        HttpServer empty = emptyServer();
        try {
            String at = "http://127.0.0.1:" + empty.getAddress().getPort();
            LspConfig config = LspConfig.getInstance();
            assertNull(config.createPrintReleaseClient(at, "u", "t").execute(new com.dranotia.print.request.DeleteDocumentRequest("d1")));
            assertNull(config.createDocumentServicesClient(at, "u", "t").execute(new com.dranotia.api.request.DeleteDocumentRequest("d1")));
            assertNull(config.createSsoClient(at).execute(new TokenRequest("u", "p")));
        } finally {
            // stop(0) shuts the server down at once, and sits in the finally block so a failed
            // assertion does not leave it running.
            empty.stop(0);
        }
    }

    @Test
    public void noServerGivesNoResponse() throws Exception {
        String closed;
        // The socket takes a free port and is closed on leaving the block, so nothing listens
        // there when the clients connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort();
        }
        LspConfig config = LspConfig.getInstance();
        // With no listener, each family throws NoResponseException rather than a status error.
        assertThrows(NoResponseException.class,
                () -> config.createDocumentServicesClient(closed, "u", "t").execute(new GetAccountRequest()));
        assertThrows(NoResponseException.class,
                () -> config.createPrintReleaseClient(closed, "u", "t").execute(new GetInfoRequest()));
        assertThrows(NoResponseException.class, () -> config.createSsoClient(closed).execute(new TokenRequest("u", "p")));
    }
}
