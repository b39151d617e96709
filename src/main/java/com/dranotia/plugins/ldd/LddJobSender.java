/*
 * Submits a document job to a remote server over HTTP and lets a caller block until another party
 * signals completion. A caller first sets credentials and destination with configure, then calls
 * submitJob. submitJob stores the host, profile, file paths and listener in fields, shows a
 * progress indicator, starts a JobStatusTask and waits on a private monitor. sendJob reads those
 * same fields to build a multipart POST, uploads each file, and records the job id parsed from the
 * server's JSON reply. notifyWaiters releases the blocked submitJob, which then returns either a
 * wait error text or the current result field.
 */
package com.dranotia.plugins.ldd;

import android.app.Activity;
import android.util.Log;

import com.dranotia.socomo.ProgressController;
import com.dranotia.socomo.SocomoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class LddJobSender {

    private static final String TAG = "LDDCommunication";
    String serverHost;
    private ArrayList<String> filePaths;
    String result;
    private String profileName;
    private String[] uploadFileNames;
    private static final String PROFILE_NAME_KEY = "profileName";
    JobResultListener resultListener;
    public int state = 0;
    private static final String PROMPT_FILE_PREFIX = "prompt.0.file.";
    private String authId = "";
    private String password = "";
    private String serverAddress = "";
    private String profile = "";
    private String docTypes = "";
    private String containerName = "";
    private String documentPath = "";
    ProgressController pd;
    String jobId;
    /**
     * Shared monitor: submitJob waits on it and notifyWaiters wakes it, so both must synchronize
     * on this same object or wait and notify throw IllegalMonitorStateException.
     */
    private Object waitLock = new Object();
    public int retryLimit = 1;
    private final static String TRANSFER_MESSAGE = "Transferring file(s)";
    private static final String PROGRAMMING_ERROR_MSG = "A programming error occurred while receiving data from the server. Please attempt to send the job again. If this problem persist, contact your system administrator.";
    /**
     * The word unknown acts as a placeholder; sendJob swaps it for the HTTP status code in
     * SERVER_ERROR_MSG.
     */
    private static final String SERVER_ERROR_MSG = "A server error has occurred with the HTTP code unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
    private static final String DEVICE_UNREACHABLE_MSG = "The device has failed to reach the server. Please attempt to send the job again. If this problem persist, contact your system administrator.";
    private static final String JOB_ERROR_STATE_MSG = "The job has ended with an error state of unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
    private static final String TIMEOUT_MSG = "The connection to the server has timed out. Please attempt to send the job again. If this problem persist, contact your system administrator.";
    private Activity activity;

    public LddJobSender(Activity inActivity) {

        activity = inActivity;
    }

    /**
     * Wakes every thread blocked in submitJob's wait; it first has to acquire waitLock, which a
     * waiting thread has released.
     */
    final void notifyWaiters() {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Each call builds a new task bound to this sender, and submitJob creates one per submission.
     */
    public JobStatusTask createTask() {
        return new JobStatusTask(this);
    }

    /**
     * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
     * platform default charset. An IOException becomes the generic programming-error message, and
     * the stream is left open for the caller to close.
     */
    public String readStream(InputStream is) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;
        try{
        	i = is.read();
            while(i != -1) {
                bo.write(i);
                i = is.read();
            }
        } catch (IOException ioEx) {
        	throw new Exception(PROGRAMMING_ERROR_MSG);
        }

        return new String(bo.toByteArray());
    }

    /**
     * Blocks the calling thread until notifyWaiters runs, so it must not be the thread expected to
     * call notifyWaiters or it never returns. It returns a non-empty error text if the wait was
     * interrupted or setup hit a null, otherwise whatever result holds at wake-up.
     */
    public String submitJob(String inHost, String inProfileName,
            ArrayList<String> inFileNames, JobResultListener inListener) {

        String waitresult = "";
        serverHost = inHost;
        filePaths = inFileNames;
        this.profileName = inProfileName;
        this.resultListener = inListener;        
        // Reset so a previous call's result is not returned if nothing sets it during this run.
        this.result = "";

        try {
            JobStatusTask task = this.createTask();
            pd = new ProgressController(activity);
            pd.show(TRANSFER_MESSAGE, 0);

            synchronized (waitLock) {
                // started while the lock is held, so the task cannot notify before the wait
                task.execute((Object) null);
                try {
                    // wait releases waitLock while blocked, which is what lets the notifying
                    // thread enter its synchronized block.
                    waitLock.wait();
                    waitresult = "";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    waitresult = "Exception during wait response ";
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            waitresult = "An object was found null during the construction";
        }
        // An empty waitresult means the wait ended normally.
        if (waitresult != "") {
            return waitresult;
        } else {
            return result;
        }
    }

    public void setJobId(String id) {
        this.jobId = id;
    }

    public void configure(String authId, String password, String serverAddress,
            String profile, String docTypes, String containerName,
            String documentPath) {
        this.authId = authId;
        this.password = password;
        this.serverAddress = serverAddress;
        this.profile = profile;
        this.docTypes = docTypes;
        // Single quotes are stripped, e.g. a'b'c becomes abc, and a null containerName throws
        // NullPointerException here.
        this.containerName = containerName.replace("'", "");
        this.documentPath = documentPath;
    }

    public void sendJob() {

        int statusCode;
        String url, responseString, responseBody = "";

        HttpClient httpClient = null;
        InputStream inputStream = null;
        InputStream fileStream = null;

        try {
            try {

                final HttpParams httpParams = new BasicHttpParams();
                // Both the connect and read timeouts are 30000 ms, so a stalled server surfaces as
                // TIMEOUT_MSG after about 30 seconds.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);

                httpClient = new DefaultHttpClient(httpParams);
                // serverHost and filePaths come from submitJob, so sendJob relies on submitJob
                // having stored them first; the port and path are fixed.
                url = "http://" + serverHost + ":9780/lmc/rws/jsapi/v1/jobs/";

                HttpPost httpPost = new HttpPost(url);

                MultipartEntity multiPartEntity = new MultipartEntity();
                multiPartEntity.addPart(PROFILE_NAME_KEY, new StringBody(
                        profileName));
                multiPartEntity
                        .addPart("method", new StringBody("submit"));
                multiPartEntity.addPart("authId", new StringBody(authId));
                multiPartEntity
                        .addPart("password", new StringBody(password));
                multiPartEntity.addPart("containerName", new StringBody(containerName));

                multiPartEntity
                        .addPart("docTypes", new StringBody(docTypes));
                multiPartEntity
                        .addPart("path", new StringBody(documentPath));


                // Each file becomes its own part named by index plus the last path segment:
                // /sdcard/scans/page.jpg at index 1 gives part prompt.0.file.1 with file name
                // page.jpg.
                for (int i = 0; i < filePaths.size(); i++) {

                    fileStream  = SocomoUtil.openInputStream2(filePaths.get(i), activity);
                    String[] splitArray =  filePaths.get(i).split("[/]");
                    String fileName = splitArray[splitArray.length -1];
                    multiPartEntity.addPart(PROMPT_FILE_PREFIX + i, new InputStreamBody(
                            fileStream, fileName));
                }

                httpPost.setEntity(multiPartEntity);

                Log.d(TAG, "Job sent");
                // create response object
                HttpResponse response = httpClient.execute(httpPost);

                // Parse response
                StatusLine status = response.getStatusLine();
                statusCode = status.getStatusCode();

                // Only 201 counts as success; a 500, for example, turns the placeholder into 500
                // and the resulting message is thrown.
                if (statusCode != 201) {
                    responseString = "" + statusCode;
                    String errorMsg = SERVER_ERROR_MSG.replaceAll("unknown", responseString);
                    throw new Exception(errorMsg);
                } else {
                    inputStream = response.getEntity().getContent();
                    responseBody = readStream(inputStream);

                    JSONObject obj = new JSONObject(responseBody);
                    // optString returns an empty string instead of throwing when the reply has no
                    // jobId.
                    jobId = obj.optString("jobId");
                    setJobId(jobId);
                    Log.d(TAG, "Job ID: " + jobId);

                }

            } catch (SocketTimeoutException sTimeOut) {

                // Both timeout kinds are caught before the outer handler so the caller sees the
                // timeout text instead of the raw exception.
                throw new Exception( TIMEOUT_MSG);
            } catch (ConnectTimeoutException ctime) {
                throw new Exception(TIMEOUT_MSG);
            } finally {
                // Errors during cleanup are swallowed so they cannot replace an exception already
                // in flight.
                try {
                if (inputStream != null)
                    inputStream.close();
                if (fileStream != null)
                    fileStream.close();
                // Shutting the connection manager down releases the client's connections.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {}
            }
        } catch (Exception e) {
            // propagate checked exceptions without declaring them
            throw LddJobSender.<RuntimeException>rethrow(e);
        }
    }

    /**
     * Returns the id stored by sendJob or setJobId, and null before either has run.
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown unchanged.
     * Returning RuntimeException lets callers write throw rethrow(e) so the compiler sees the path
     * end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
