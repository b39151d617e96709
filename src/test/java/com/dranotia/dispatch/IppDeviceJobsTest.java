/*
 * Runs the IPP library the way callers do, against one IppDevice started on a free loopback port
 * for the whole class. Transports come from DispatchManager, and each test builds messages, sends
 * them, and reads job ids back from the response's job attributes. The device object lets tests
 * check what was actually received. Because the device is shared, job lists can hold jobs from
 * other tests, so checks use contains rather than exact equality.
 */
package com.dranotia.dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotia.ipp.attribute.Copies;
import com.dranotia.ipp.attribute.DocumentName;
import com.dranotia.ipp.attribute.IntegerAttribute;
import com.dranotia.ipp.attribute.JobIdAttribute;
import com.dranotia.ipp.attribute.JobNameAttribute;
import com.dranotia.ipp.attribute.NumberUp;
import com.dranotia.ipp.attribute.PrinterUri;
import com.dranotia.ipp.attribute.RequestingUserName;
import com.dranotia.ipp.attribute.Sides;
import com.dranotia.ipp.tag.IppCodes;
import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.message.CancelJobRequest;
import com.dranotia.message.GetJobsRequest;
import com.dranotia.message.GetPrinterAttributesRequest;
import com.dranotia.message.PrintJobRequest;
import com.dranotia.message.PrinterModelResponse;
import com.dranotia.message.Request;
import com.dranotia.message.Response;
import com.dranotia.transport.Transport;

import ippdevice.IppDevice;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The library's jobs, as its callers run them, against the loopback IPP device stand-in. */
public class IppDeviceJobsTest {
    static final String HOST = "127.0.0.1";
    static final String PATH = "ipp/print";
    static IppDevice device;

    @BeforeClass
    public static void startDevice() throws Exception {
        // Port 0 picks a free port; every later test reads it back through getPort().
        device = new IppDevice(HOST, 0, PATH).start();
    }

    @AfterClass
    public static void stopDevice() {
        device.stop();
    }

    static Transport transport() {
        // Each call returns a new Transport. The threaded dispatcher test depends on this, because
        // it checks that its own transport ends up shut down.
        return DispatchManager.getInstance().createDispatch(HOST, device.getPort(), PATH);
    }

    static int print(Transport transport, String name, byte[] document) {
        PrintJobRequest request = new PrintJobRequest();
        request.setPrinterUri(new PrinterUri(HOST, device.getPort(), PATH));
        request.setRequestingUserName(new RequestingUserName("alice"));
        request.setJobName(new JobNameAttribute(name));
        request.setDocumentName(new DocumentName(name + ".pdf"));
        request.setCopies(new Copies(2));
        request.setSides(new Sides(Sides.TWO_SIDED_LONG_EDGE));
        request.setNumberUp(new NumberUp(4));
        // The explicit length is passed along with the stream, and here it equals the array size.
        request.setContent(new ByteArrayInputStream(document), document.length);
        Response response = transport.send(request);
        assertEquals(IppCodes.STATUS_SUCCESSFUL, response.getStatusCode());
        // The first job-id attribute's first integer is taken as the new job's id. This fails if
        // the response has no job-id.
        return ((IntegerAttribute) response.filterJobAttributes("job-id").get(0)).getIntegers().get(0);
    }

    static List<Integer> listJobs(Transport transport) {
        Response response = transport.send(new GetJobsRequest());
        List<Integer> ids = new ArrayList<Integer>();
        // Each job-id attribute adds its first integer, so a list with no jobs gives an empty
        // list.
        for (Object a : response.filterJobAttributes("job-id")) {
            ids.add(((IntegerAttribute) a).getIntegers().get(0));
        }
        return ids;
    }

    static CancelJobRequest cancel(int jobId) {
        CancelJobRequest request = new CancelJobRequest();
        request.setJobId(new JobIdAttribute(jobId));
        return request;
    }

    @Test
    public void getPrinterAttributesRequestGivesTheDeviceModelAndAttributes() {
        PrinterModelResponse response = (PrinterModelResponse) transport().send(new GetPrinterAttributesRequest());

        assertEquals(IppDevice.MODEL, response.getPrinterModel());
        assertEquals(1, response.filterPrinterAttributes("printer-uri-supported").size());
        assertEquals(1, response.filterPrinterAttributes("sides-supported").size());
    }

    @Test
    public void printJobSendsTheDocumentAndItsSettings() {
        byte[] document = "%PDF-1.4 one page".getBytes();
        int id = print(transport(), "report", document);

        IppDevice.Job job = device.getJob(id);
        // The device records each job, so the document and every setting can be compared with what
        // print() sent.
        assertArrayEquals(document, job.document);
        assertEquals("report", job.name);
        assertEquals("report.pdf", job.documentName);
        assertEquals("alice", job.user);
        assertEquals(2, job.copies);
        assertEquals(Sides.TWO_SIDED_LONG_EDGE, job.sides);
        assertEquals(4, job.numberUp);
    }

    @Test
    public void getJobsRequestListsThePendingJobs() {
        Transport transport = transport();
        int first = print(transport, "a", new byte[] {1});
        int second = print(transport, "b", new byte[] {2});

        List<Integer> ids = listJobs(transport);
        // The ids are put in the failure message so that any extra or missing ids from other tests
        // show up.
        assertTrue(ids.toString(), ids.contains(first) && ids.contains(second));
    }

    @Test
    public void cancelJobRequestCancelsAJob() {
        Transport transport = transport();
        int id = print(transport, "c", new byte[] {3});

        Response response = transport.send(cancel(id));
        assertEquals(IppCodes.STATUS_SUCCESSFUL, response.getStatusCode());
        // A canceled job no longer appears among the pending jobs.
        assertFalse(listJobs(transport).contains(id));
    }

    @Test
    public void responseCarriesStatusCodeMessageAndGroups() {
        Transport transport = transport();
        int id = print(transport, "d", new byte[] {4});
        transport.send(cancel(id));

        // Canceling the same job a second time gives NOT_POSSIBLE together with a status message.
        Response again = transport.send(cancel(id));
        assertEquals(IppCodes.NOT_POSSIBLE, again.getStatusCode());
        assertEquals(Collections.singletonList("job is already completed or canceled"),
                again.getStatusMessage().getValues());
        // The failure response has three operation attributes, starting with attributes-charset,
        // and no printer or job groups.
        assertEquals(3, again.getOperationAttributes().size());
        assertEquals("attributes-charset", again.getOperationAttributes().get(0).getName());
        assertTrue(again.getPrinterAttributes().isEmpty());
        assertTrue(again.getJobAttributes().isEmpty());

        // 999999 is far above any id these tests create, so the device reports NOT_FOUND.
        Response unknown = transport.send(cancel(999999));
        assertEquals(IppCodes.NOT_FOUND, unknown.getStatusCode());
        assertEquals("no such job", unknown.getStatusMessage().getValues().get(0));
    }

    @Test
    public void threadedDispatcherRunsTasksAndReportsToTheCallback() throws Exception {
        // Synchronized because the callbacks run on the dispatcher's thread while this test thread
        // reads the list.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        DispatchCallback callback = new DispatchCallback() {
            public void onSuccess(ThreadedDispatcher dispatcher, Transport dispatch, Request request, Response response) {
                // Also records whether the transport was already shut down when onSuccess ran; the
                // expected "true" shows it was.
                results.add("ok " + ((PrinterModelResponse) response).getPrinterModel() + " " + dispatch.isShutdown());
            }

            public void onError(ThreadedDispatcher dispatcher, Transport dispatch, Request request, Exception error) {
                results.add("error " + error.getClass().getSimpleName());
            }
        };
        // Binding and closing at once leaves a port where the delayed task's connection is
        // refused, so it reaches onError.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName(HOST));
        int closedPort = closed.getLocalPort();
        closed.close();

        ThreadedDispatcher dispatcher = new ThreadedDispatcher();
        dispatcher.addTaskWithCallback(transport(), new GetPrinterAttributesRequest(), callback);
        dispatcher.addDelayedTaskWithCallback(DispatchManager.getInstance().createDispatch(HOST, closedPort, PATH),
                new GetPrinterAttributesRequest(), callback, 10);
        Transport plain = transport();
        // This task has no callback, so it adds nothing to results. Only the shutdown of its
        // transport shows it ran.
        dispatcher.addDelayedTask(plain, new GetPrinterAttributesRequest(), 10);
        dispatcher.start();
        // Polls up to 200 times at 50 ms, so the dispatcher gets about 10 seconds to finish all
        // three tasks.
        for (int i = 0; i < 200 && dispatcher.isRunning(); i++) {
            Thread.sleep(50);
        }

        assertFalse(dispatcher.isRunning());
        assertTrue(plain.isShutdown());
        // Sorting puts "error …" before "ok …" whatever order the threads finished in.
        Collections.sort(results);
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("error "));
        assertEquals("ok " + IppDevice.MODEL + " true", results.get(1));
    }

    @Test
    public void transportNegotiatesHttpVersionAndReportsHttpErrors() throws Exception {
        IppDevice http11Only = new IppDevice(HOST, 0, PATH);
        // Makes the device refuse HTTP/1.0 requests.
        http11Only.setRefuseHttp10(true);
        http11Only.start();
        try {
            // HTTP/1.0 is refused with 505, so the transport moves on to HTTP/1.1
            Transport transport = DispatchManager.getInstance().createDispatch(HOST, http11Only.getPort(), PATH);
            assertEquals(IppDevice.MODEL, ((PrinterModelResponse) transport.send(new GetPrinterAttributesRequest())).getPrinterModel());
        } finally {
            http11Only.stop();
        }

        // a path the device does not serve answers 404
        Transport wrongPath = DispatchManager.getInstance().createDispatch(HOST, device.getPort(), "other");
        try {
            wrongPath.send(new GetPrinterAttributesRequest());
            throw new AssertionError("no error");
        } catch (Exception e) {
            // A 404 from the device is thrown as an IppParseException whose isInvalid() is true.
            assertTrue(e.toString(), e instanceof IppParseException && ((IppParseException) e).isInvalid());
        }
    }
}
