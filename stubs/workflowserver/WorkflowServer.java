// Stand-in for the workflow server that the LDD plugin sends scanned files to (it cannot be had
// here): a small loopback HTTP server on 127.0.0.1:9780 answering, from what it is sent, the SOAP
// calls of JobSubmitter (POST /lmc/services/JobSubmission: parameters3 opens a session and gives
// its scanUrl, to which the files are PUT, parameters sets its method, or with method submit
// makes a job of the files uploaded there, parameters6 gives the labels, parameters4 closes it)
// and the REST calls of LddJobSender and JobStatusTask (POST /lmc/rws/jsapi/v1/jobs/ stores the
// files of a new job, GET /lmc/rws/jsapi/v1/jobs/<id>/ gives its state, which runs to Completed).
// Start: java -cp target/classes workflowserver.WorkflowServer [dir [container ...]]
package workflowserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkflowServer {
    public static final int PORT = 9780;
    private static final String SOAP_PATH = "/lmc/services/JobSubmission";
    private static final String JOBS_PATH = "/lmc/rws/jsapi/v1/jobs/";
    private static final String SCAN_PATH = "/lmc/scan/";
    private static final Pattern CALL = Pattern.compile("<(?:\\w+:)?(parameters\\d*)[\\s>]");

    private final File dir;
    private final List<String> containers;
    private final Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();
    private final Map<String, Job> jobs = new HashMap<String, Job>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int lastSession;
    private int lastJob;
    private HttpServer server;

    private static class Job {
        String profile, container, docTypes;
        int files;
        boolean failed;
        int polls;
    }

    /** Stores the files of each job under dir/<jobId>/ and offers these container labels. */
    public WorkflowServer(File dir, String... containers) {
        this.dir = dir;
        this.containers = Arrays.asList(containers);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "target/workflow-jobs");
        String[] containers = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length)
                : new String[] { "Loan application", "Verification of Employment" };
        new WorkflowServer(dir, containers).start();
        System.out.println("Workflow server on 127.0.0.1:" + PORT + ", jobs in " + dir.getAbsolutePath());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext(SOAP_PATH, exchange -> answer(exchange, soap(exchange)));
        server.createContext(JOBS_PATH, exchange -> answer(exchange, rest(exchange)));
        server.createContext(SCAN_PATH, exchange -> answer(exchange, upload(exchange)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Object[] codeAndBody) throws IOException {
        byte[] body = ((String) codeAndBody[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", ((String) codeAndBody[1]).startsWith("<") ? "text/xml; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders((Integer) codeAndBody[0], body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Object[] soap(HttpExchange exchange) throws IOException {
        String request = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Matcher call = CALL.matcher(request);
        if (!"POST".equals(exchange.getRequestMethod()) || !call.find()) {
            return fault("Not a JobSubmission call");
        }
        Map<String, String> values = new HashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
            NodeList items = xml.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                values.put(element((Element) items.item(i), "name"), element((Element) items.item(i), "value"));
            }
        } catch (Exception e) {
            return fault("Not well-formed XML");
        }
        if (call.group(1).equals("parameters3")) {
            if (values.getOrDefault("authId", "").isEmpty() || values.getOrDefault("password", "").isEmpty()) {
                return fault("Authentication failed");
            }
            String sessionId = "session" + (++lastSession);
            sessions.put(sessionId, values);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            return envelope("startReturn", "sessionID", sessionId, "tomcatIP", base,
                    "scanUrl", base + SCAN_PATH + sessionId);
        }
        Map<String, String> session = sessions.get(values.get("sessionID"));
        if (session == null) {
            return fault("No session " + values.get("sessionID"));
        }
        if (call.group(1).equals("parameters")) {
            session.put("method", values.get("method"));
            if ("submit".equals(values.get("method"))) {
                return submit(values);
            }
            return envelope("submitReturn", "result", "OK");
        } else if (call.group(1).equals("parameters6")) {
            String label = "getContainers".equals(session.get("method")) ? String.join("*#*", containers) : "";
            return envelope("nextPromptReturn", "label", label);
        } else if (call.group(1).equals("parameters4")) {
            sessions.remove(values.get("sessionID"));
            return envelope("finishReturn", "exitResult", values.get("exitResult"));
        }
        return fault("Unknown call " + call.group(1));
    }

    /** A job of the files uploaded to the locations named by the items scan.<n>.file.0. */
    private Object[] submit(Map<String, String> values) throws IOException {
        Job job = new Job();
        File jobDir = new File(dir, String.valueOf(lastJob + 1));
        for (Map.Entry<String, String> item : values.entrySet()) {
            if (item.getKey().matches("scan\\.\\d+\\.file\\.0")) {
                byte[] content = uploads.get(URI.create(item.getValue()).getPath());
                if (content == null) {
                    return fault("No file uploaded at " + item.getValue());
                }
                jobDir.mkdirs();
                Files.write(new File(jobDir, new File(item.getValue()).getName()).toPath(), content);
                job.failed |= content.length == 0;
                job.files++;
            }
        }
        job.profile = values.get("profileName");
        job.container = values.get("containerName");
        job.docTypes = values.get("docTypes");
        jobs.put(String.valueOf(++lastJob), job);
        return envelope("submitReturn", "result", "OK");
    }

    /** Keeps a file PUT to a session's scanUrl. */
    private synchronized Object[] upload(HttpExchange exchange) throws IOException {
        if (!"PUT".equals(exchange.getRequestMethod())) {
            return new Object[] { 405, "" };
        }
        uploads.put(exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
        return new Object[] { 201, "" };
    }

    private synchronized Object[] rest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals(JOBS_PATH)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return new Object[] { 400, "{\"error\":\"multipart form expected\"}" };
            }
            Map<String, String> form = new HashMap<String, String>();
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            byte[] body = read(exchange.getRequestBody());
            byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    files.put(new File(fileName).getName(), content);
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
            if (!"submit".equals(form.get("method"))) {
                return new Object[] { 400, "{\"error\":\"unknown method " + form.get("method") + "\"}" };
            }
            if (form.getOrDefault("authId", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                return new Object[] { 401, "{\"error\":\"authentication failed\"}" };
            }
            Job job = new Job();
            String jobId = String.valueOf(++lastJob);
            File jobDir = new File(dir, jobId);
            jobDir.mkdirs();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(new File(jobDir, file.getKey()).toPath(), file.getValue());
                // an empty scan cannot be processed
                job.failed |= file.getValue().length == 0;
            }
            job.files = files.size();
            job.profile = form.get("profileName");
            job.container = form.get("containerName");
            job.docTypes = form.get("docTypes");
            jobs.put(jobId, job);
            return new Object[] { 201, "{\"jobId\":\"" + jobId + "\"}" };
        }
        Job job = jobs.get(path.substring(JOBS_PATH.length()).replace("/", ""));
        if (!"GET".equals(exchange.getRequestMethod()) || job == null) {
            return new Object[] { 404, "{\"error\":\"no such job\"}" };
        }
        String state;
        int percent = Math.min(100, 50 * ++job.polls);
        if (job.failed) {
            state = "Failed";
        } else {
            state = percent < 100 ? "Running" : "Completed";
        }
        return new Object[] { 200, "{\"state\":\"" + state + "\",\"percentComplete\":" + percent
                + ",\"profile\":\"" + job.profile + "\",\"container\":\"" + job.container
                + "\",\"docTypes\":\"" + job.docTypes + "\",\"files\":" + job.files + "}" };
    }

    private static Object[] envelope(String returnName, String... namesAndValues) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            items.append("<item><name>").append(namesAndValues[i]).append("</name><value>")
                    .append(namesAndValues[i + 1]).append("</value></item>");
        }
        return new Object[] { 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                + returnName + "><nameValues>" + items + "</nameValues></" + returnName + "></soap:Body></soap:Envelope>" };
    }

    private static Object[] fault(String message) {
        return new Object[] { 500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                + message + "</faultstring></soap:Fault></soap:Body></soap:Envelope>" };
    }

    private static String element(Element item, String name) {
        NodeList nodes = item.getElementsByTagNameNS("*", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
