package com.dranotia.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranotia.google.docs.DocsService;
import com.dranotia.google.model.ProgressListener;
import com.dranotia.google.standin.GoogleStandIn;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Google client library against the loopback stand-in of Google's servers. The build points
 * www.googleapis.com and docs.google.com at 127.0.0.1 (jdk.net.hosts.file) and trusts the
 * stand-in's certificate (javax.net.ssl.trustStore), see pom.xml.
 */
public class GoogleDispatchTest {

    private static final String APP = "Socomo";
    private static final String TOKEN = "ya29.ann";
    private static final String ROOT = "https://www.googleapis.com/";

    private static GoogleStandIn google;

    /**
     * The same singleton for every test. Its dispatch-type settings last beyond a single test.
     */
    private final GoogleDispatchManager manager = GoogleDispatchManager.getInstance();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Robolectric tests earlier in the same JVM install Conscrypt first among the security
        // providers; the JVM's own TLS cannot start through it.
        for (java.security.Provider provider : java.security.Security.getProviders()) {
            if (provider.getClass().getName().startsWith("org.conscrypt.")) {
                java.security.Security.removeProvider(provider.getName());
            }
        }
        // The server keystore is read from the folder that holds the configured trust store, so
        // both files must sit side by side.
        File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        // Port 443 is used because the Google hostnames resolve to loopback and the library calls
        // them over HTTPS on its default port.
        google = new GoogleStandIn(443, new File(dir, "server.p12"), "changeit".toCharArray());
        google.addAccount(TOKEN, "ann@example.com");
    }

    @AfterClass
    public static void stopStandIn() {
        google.stop();
    }

    @Test
    public void userInfoIsFetchedWithTheCallersToken() throws Exception {
        HttpResponse response = (HttpResponse) manager
                .getUserInfoService(APP, TOKEN, ROOT, "oauth2/v1/", null).getUserInfo();

        // The raw body is parsed into a GenericJson map so the email and name fields can be read.
        GenericJson info = new JacksonFactory().fromString(response.parseAsString(), GenericJson.class);
        assertEquals("ann@example.com", info.get("email"));
        assertEquals("ann", info.get("name"));
    }

    @Test
    public void uploadSendsTheMediaInChunksAndReportsProgress() throws Exception {
        // 10 MiB plus 1000 bytes, which is 10485760 + 1000 = 10486760 bytes, so the upload needs
        // at least two chunks.
        byte[] media = new byte[10 * 1024 * 1024 + 1000];
        // A fixed seed makes the random content the same on every run.
        new Random(12).nextBytes(media);
        Progress progress = new Progress();
        DocsService docs = manager.getDocsService(APP, TOKEN, ROOT, null, progress);

        HttpResponse response = (HttpResponse) docs.uploadMedia(
                new ByteArrayInputStream(media), "text/plain", media.length, true);

        assertEquals(201, response.getStatusCode());
        // The Location header names the stored document; documentAt finds it for the content, type
        // and resource id checks.
        GoogleStandIn.Document doc = google.documentAt(response.getHeaders().getLocation());
        assertArrayEquals(media, doc.content);
        assertEquals("text/plain", doc.contentType);
        assertTrue(doc.resourceId, doc.resourceId.startsWith("document:"));
        // Progress after the first 10 MiB is 10485760 / 10486760, about 0.9999, and must appear
        // among the reported values.
        double middle = (double) (10 * 1024 * 1024) / media.length;
        assertTrue(progress.values.toString(), progress.values.contains(middle));
        assertEquals(1.0, progress.values.get(progress.values.size() - 1), 0.0);
    }

    @Test
    public void createEntryTitlesTheUploadedDocument() throws Exception {
        DocsService docs = manager.getDocsService(APP, TOKEN, ROOT, null, null);
        HttpResponse upload = (HttpResponse) docs.uploadMedia(
                new ByteArrayInputStream("%PDF-1.4".getBytes("UTF-8")), "application/pdf", 8, false);
        String entryUrl = upload.getHeaders().getLocation();

        HttpResponse response = (HttpResponse) docs.createEntry(entryUrl, "Minutes <1> & notes");

        assertEquals(200, response.getStatusCode());
        GoogleStandIn.Document doc = google.documentAt(entryUrl);
        // The title comes back exactly as given, "<" and "&" included.
        assertEquals("Minutes <1> & notes", doc.title);
        assertTrue(doc.resourceId, doc.resourceId.startsWith("file:"));
    }

    @Test
    public void mockTypesHandOutTheSharedMocks() throws Exception {
        try {
            manager.setUserInfoDispatchType(GoogleDispatchManager.USERINFO_MOCK_TYPE);
            manager.setDocsDispatchType(GoogleDispatchManager.DOCS_MOCK_TYPE);
            manager.getUserInfoMock().setUserInfo("info");
            manager.getDocsMock().setResponse("done");

            assertEquals("info", manager.getUserInfoService(APP, "other", ROOT, null, null).getUserInfo());
            assertSame(manager.getDocsMock(), manager.getDocsService(APP, "other", ROOT, null, null));
            assertEquals("done", manager.getDocsMock().uploadMedia(null, null, 0, false));
        } finally {
            manager.setUserInfoDispatchType(GoogleDispatchManager.USERINFO_APICLIENT_TYPE);
            manager.setDocsDispatchType(GoogleDispatchManager.DOCS_APICLIENT_TYPE);
        }
    }

    @Test
    public void errorStatusReachesTheCaller() throws Exception {
        try {
            manager.getUserInfoService(APP, "revoked", ROOT, null, null).getUserInfo();
            fail("user info with a token the server does not know");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
        try {
            manager.getDocsService(APP, "revoked", ROOT, null, null)
                    .uploadMedia(new ByteArrayInputStream(new byte[1]), "text/plain", 1, true);
            fail("upload with a token the server does not know");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
        try {
            manager.getDocsService(APP, TOKEN, ROOT, null, null)
                    .createEntry("https://docs.google.com/feeds/default/private/full/document%3A999", "x");
            fail("entry that does not exist");
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void feedWithoutTheUploadLinkFailsUntilTheLinkIsOffered() throws Exception {
        DocsService docs = manager.getDocsService(APP, TOKEN, ROOT, null, null);
        // With the upload link missing from the feed, uploadMedia fails with an IOException naming
        // the link. The finally block turns the link back on.
        google.setOffersUploads(false);
        try {
            docs.uploadMedia(new ByteArrayInputStream(new byte[3]), "text/plain", 3, true);
            fail("upload without a resumable-create-media link");
        } catch (IOException e) {
            assertEquals("resumable-create-media link was not found", e.getMessage());
        } finally {
            google.setOffersUploads(true);
        }

        // nothing was cached by the failed lookup, so the same service now finds the link
        HttpResponse response = (HttpResponse) docs.uploadMedia(
                new ByteArrayInputStream(new byte[] {1, 2, 3}), "text/plain", 3, true);
        // The second upload succeeds on the same service object.
        assertArrayEquals(new byte[] {1, 2, 3}, google.documentAt(response.getHeaders().getLocation()).content);
    }

    /**
     * Keeps every progress value in call order, so a test can look for a given value and take the
     * last one. Messages are ignored.
     */
    static class Progress implements ProgressListener {
        final List<Double> values = new ArrayList<Double>();

        @Override
        public void onProgress(double percentComplete) {
            values.add(percentComplete);
        }

        @Override
        public void onMessage(String msg) {
        }
    }
}
