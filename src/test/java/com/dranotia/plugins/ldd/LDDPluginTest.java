/*
 * Tests the LDD plugin's sendJob and the JobSubmitter against a local WorkflowServer. The server
 * stores each uploaded job under a numbered folder in a temporary jobs directory and reports the
 * job's JSON over HTTP. setUp starts the server and launches the app. Each test calls the plugin
 * with arguments from args, then checks the plugin's answer, the files in jobs/<id>/ and the job
 * JSON fetched by job. Tests that stop the server themselves null the field, so tearDown does not
 * stop it a second time.
 */
package com.dranotia.plugins.ldd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dranotia.socomo.AppHost;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import workflowserver.WorkflowServer;

@RunWith(RobolectricTestRunner.class)
public class LDDPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WorkflowServer server;
    private File jobs;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        jobs = tmp.newFolder("jobs");
        // The server is given the jobs folder and two names. After Ok in manual mode the tests
        // expect "Loan application", the first of them, as the job's container.
        server = new WorkflowServer(jobs, "Loan application", "Verification of Employment");
        server.start();
        host = AppHost.launch();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private File scan(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String args(String query, File file) {
        return "[{\"url\":\"127.0.0.1?" + query + "\",\"profileName\":\"Scan\","
                + "\"docTypes\":[\"Invoice\",\"W2\"],\"files\":[\"" + file + "\"]}]";
    }

    private static String job(int id) throws Exception {
        // Fetches job number id's JSON from the local server. The id is also the job's folder name
        // under jobs.
        InputStream in = new URL("http://127.0.0.1:9780/lmc/rws/jsapi/v1/jobs/" + id + "/").openStream();
        // The stream is closed in finally, even when reading fails.
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @Test
    public void sendJobAutoProcessUploadsTheFilesWithProgress() throws Exception {
        File file = scan("page1.jpg", "first page");
        PluginResult result = host.call("LDD", "sendJob", args("username=bob&password=pw&isAutoProcess=true", file));

        assertEquals(PluginResult.Status.OK, result.getStatus());
        // On a fresh server the first job gets id 1, and its folder must hold a byte-for-byte copy
        // of the scanned file under its original name.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(jobs, "1/page1.jpg").toPath()));
        String job = job(1);
        // In auto mode the container stays empty, and the two document types are joined with a
        // comma.
        assertTrue(job, job.contains("\"state\":\"Completed\"") && job.contains("\"container\":\"\"")
                && job.contains("\"docTypes\":\"Invoice,W2\""));
        // After idling, the latest dialog is the upload's progress dialog: it ends at 100 and is
        // closed.
        host.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void sendJobTakesTheCredentialsAsLastKeysAndAHostName() throws Exception {
        File file = scan("page1.jpg", "first page");
        // The query keys may come in any order: here the credentials come last, and in the next
        // call isAutoProcess is left out.
        assertEquals(PluginResult.Status.OK, host.call("LDD", "sendJob", args("isAutoProcess=true&username=bob&password=pw", file)).getStatus());
        assertEquals(PluginResult.Status.OK, host.call("LDD", "sendJob", args("password=pw&username=bob", file)).getStatus());
        // A bare host name with no query carries no credentials, so the answer is the
        // authentication failure.
        PluginResult result = host.call("LDD", "sendJob", "[{\"url\":\"scan1.example.com\",\"profileName\":\"Scan\",\"docTypes\":[],\"files\":[]}]");
        assertEquals("Authentication failed.", result.getMessage());
    }

    @Test
    public void sendJobReportsTheServerLostWhilePolling() throws Exception {
        File file = scan("page1.jpg", "first page");
        CallbackContext callback = host.exec("LDD", "sendJob", args("username=bob&password=pw&isAutoProcess=true", file));
        // The server is stopped only once the progress dialog reaches 50. The failure then shows
        // up while the plugin is polling the job, and comes back as the timeout error.
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() == 50;
            }
        });
        server.stop();
        server = null;

        PluginResult result = host.answer(callback);
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertTrue(result.getMessage().toString(), result.getMessage().toString().startsWith("The connection to the server has timed out."));
    }

    @Test
    public void submitUploadsTheFilesForTheContainerAndPath() throws Exception {
        // The submitter is set up field by field through its setters, then submit sends one job
        // directly, bypassing the plugin.
        JobSubmitter submitter = JobSubmitter.getInstance();
        submitter.setBaseUrl("http://127.0.0.1:9780");
        submitter.setProfileName("Scan");
        submitter.setAuthId("bob");
        // The password holds characters that are special in markup and query strings, and the
        // upload must still go through.
        submitter.setPassword("p<w&1");
        submitter.setPath("manual");
        submitter.setContainerName("Loan application");
        submitter.setDocumentTypes(new String[] { "Invoice" });
        submitter.setFiles(new String[] { scan("page1.jpg", "first page").getPath() });
        try {
            submitter.submit();
        } finally {
            // The files are cleared in finally, so the instance holds none after this test
            // whatever submit does.
            submitter.setFiles(null);
        }

        // Files sent through submit are stored as scan.0.file.0.tmp, not under their own names as
        // in sendJob.
        assertEquals("first page", new String(Files.readAllBytes(new File(jobs, "1/scan.0.file.0.tmp").toPath()), StandardCharsets.UTF_8));
        String job = job(1);
        assertTrue(job, job.contains("\"container\":\"Loan application\"") && job.contains("\"files\":1"));
    }

    @Test
    public void sendJobManualSendsToTheContainerTheUserPicks() throws Exception {
        File file = scan("page1.jpg", "first page");
        CallbackContext callback = host.exec("LDD", "sendJob", args("username=bob&password=pw&isAutoProcess=false", file));
        // Ok accepts the container choice the plugin shows in manual mode.
        host.click("Ok");

        assertEquals(PluginResult.Status.OK, host.answer(callback).getStatus());
        assertTrue(new File(jobs, "1/page1.jpg").isFile());
        String job = job(1);
        assertTrue(job, job.contains("\"container\":\"Loan application\""));
    }

    @Test
    public void sendJobWithoutUsernameOrServerFails() throws Exception {
        File file = scan("page1.jpg", "first page");
        // Without a username the call fails authentication, whether or not the server is up.
        PluginResult result = host.call("LDD", "sendJob", args("password=pw&isAutoProcess=true", file));
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Authentication failed.", result.getMessage());

        server.stop();
        server = null;
        // With the server stopped, the failure comes at reaching the server instead. The empty
        // jobs folder shows that neither call uploaded anything.
        result = host.call("LDD", "sendJob", args("username=bob&password=pw&isAutoProcess=true", file));
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertTrue(result.getMessage().toString(), result.getMessage().toString().startsWith("The device has failed to reach the server."));
        assertEquals(0, jobs.list().length);
    }

    @Test
    public void sendJobReportsAFailedJobState() throws Exception {
        // An empty file leads to a failed job state, which the plugin reports as "Upload Failed.".
        File empty = scan("blank.jpg", "");
        PluginResult result = host.call("LDD", "sendJob", args("username=bob&password=pw&isAutoProcess=true", empty));

        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Upload Failed.", result.getMessage());
    }

    @Test
    public void cancellingTheContainerChoiceSendsNothing() throws Exception {
        File file = scan("page1.jpg", "first page");
        CallbackContext callback = host.exec("LDD", "sendJob", args("username=bob&password=pw&isAutoProcess=false", file));
        // Cancelling the container choice makes the plugin answer with an error.
        host.click("Cancel");

        PluginResult result = host.answer(callback);
        // The test waits until the latest dialog has closed after the answer before checking the
        // result and the jobs folder.
        host.waitUntil(new AppHost.Condition() {
            public boolean met() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(PluginResult.Status.ERROR, result.getStatus());
        assertEquals("Unable to reach the server.", result.getMessage());
        assertEquals(0, jobs.list().length);
    }
}
