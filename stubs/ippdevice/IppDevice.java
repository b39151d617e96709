// Stand-in for the IPP print device that com.dranotia.transport.HttpTransport talks to (it cannot
// be had here): a small loopback HTTP server that decodes each application/ipp POST to its path
// and answers from it: Get-Printer-Attributes (its attributes and model), Print-Job (a job id per
// job, the document kept), Get-Jobs (the job list, not-completed jobs unless which-jobs says
// completed) and Cancel-Job. requested-attributes narrows the answer as in IPP. It answers the
// HTTP/1.0 the transport tries first, unless told to refuse it (then 505, as a device that
// speaks HTTP/1.1 only). Host, port and path are arguments; port 0 takes a free port.
// Start: java -cp target/classes ippdevice.IppDevice 127.0.0.1 8631 ipp/print
package ippdevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IppDevice {
    // operations
    static final int PRINT_JOB = 0x02, CANCEL_JOB = 0x08, GET_JOBS = 0x0A, GET_PRINTER_ATTRIBUTES = 0x0B;
    // status codes
    static final int OK = 0x0000, BAD_REQUEST = 0x0400, NOT_POSSIBLE = 0x0404, NOT_FOUND = 0x0406,
            OPERATION_NOT_SUPPORTED = 0x0501, VERSION_NOT_SUPPORTED = 0x0503;
    // value tags
    static final int INTEGER = 0x21, BOOLEAN = 0x22, ENUM = 0x23, DATE_TIME = 0x31, RESOLUTION = 0x32,
            RANGE = 0x33, TEXT_WITH_LANGUAGE = 0x35, NAME_WITH_LANGUAGE = 0x36, TEXT = 0x41, NAME = 0x42,
            KEYWORD = 0x44, URI = 0x45, URI_SCHEME = 0x46, CHARSET = 0x47, LANGUAGE = 0x48, MIME = 0x49;
    // job states
    static final int PENDING = 3, CANCELED = 7;

    public static final String MODEL = "Loopback IPP Device 1.0";

    /** A print job as the device keeps it. */
    public static class Job {
        public int id;
        /**
         * Jobs stay pending until Cancel-Job, because nothing here prints them. A device moves a
         * job through processing (5) to completed (9). Here Get-Jobs with which-jobs completed
         * lists only canceled jobs.
         */
        public int state = PENDING;
        public String name = "";
        public String user = "";
        public String documentName = "";
        public int copies = 1;
        public int numberUp = 1;
        public String sides = "one-sided";
        public byte[] document;
    }

    /** One decoded attribute: its group, value tag, name and raw values. */
    static class Attr {
        int group;
        int tag;
        String name;
        List<byte[]> values = new ArrayList<byte[]>();

        String text(int i) {
            byte[] v = values.get(i);
            if (tag == TEXT_WITH_LANGUAGE || tag == NAME_WITH_LANGUAGE) {
                // language length and language, then text length and text
                int langLen = ((v[0] & 0xFF) << 8) | (v[1] & 0xFF);
                return new String(v, 4 + langLen, v.length - 4 - langLen, StandardCharsets.UTF_8);
            }
            return new String(v, StandardCharsets.UTF_8);
        }

        int integer(int i) {
            byte[] v = values.get(i);
            return ((v[0] & 0xFF) << 24) | ((v[1] & 0xFF) << 16) | ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
        }
    }

    private final HttpServer server;
    private final String host;
    private final String path;
    private final List<Job> jobs = new ArrayList<Job>();
    private int nextJobId = 1;
    private boolean refuseHttp10;

    public IppDevice(String host, int port, String path) throws IOException {
        this.host = host;
        this.path = "/" + (path == null ? "" : path);
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
    }

    public void setRefuseHttp10(boolean refuse) {
        refuseHttp10 = refuse;
    }

    public IppDevice start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized Job getJob(int id) {
        for (Job job : jobs) {
            if (job.id == id) {
                return job;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (refuseHttp10 && "HTTP/1.0".equals(ex.getProtocol())) {
                reply(ex, 505, new byte[0]);
            } else if (!path.equals(ex.getRequestURI().getPath())) {
                reply(ex, 404, new byte[0]);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, new byte[0]);
            } else if (!"application/ipp".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Type"))) {
                reply(ex, 400, new byte[0]);
            } else {
                byte[] answer;
                try {
                    answer = answer(body);
                } catch (EOFException e) {
                    // a request cut short is not IPP
                    answer = null;
                }
                if (answer == null) {
                    reply(ex, 400, new byte[0]);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/ipp");
                    reply(ex, 200, answer);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }

    /** Decodes one IPP request and builds the response. */
    synchronized byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int version = in.readUnsignedShort();
        int operation = in.readUnsignedShort();
        int requestId = in.readInt();
        Map<String, Attr> attrs = new LinkedHashMap<String, Attr>();
        int group = 0;
        Attr last = null;
        while (true) {
            int tag = in.readUnsignedByte();
            if (tag == 0x03) {
                break;
            }
            if (tag < 0x10) {
                group = tag;
                continue;
            }
            String name = new String(bytes(in, in.readUnsignedShort()), StandardCharsets.UTF_8);
            byte[] value = bytes(in, in.readUnsignedShort());
            if (name.isEmpty() && last != null) {
                last.values.add(value);
            } else {
                last = new Attr();
                last.group = group;
                last.tag = tag;
                last.name = name;
                last.values.add(value);
                attrs.put(name, last);
            }
        }
        byte[] document = in.readAllBytes();

        Writer out = new Writer(version, requestId);
        if (version >> 8 != 1) {
            return out.status(VERSION_NOT_SUPPORTED, "only IPP/1.x is supported").bytes();
        }
        // Only attributes-charset is checked. IPP also requires attributes-natural-language and
        // printer-uri in the operation group, with the charset and language attributes first, and
        // a device answers bad-request without them.
        if (!attrs.containsKey("attributes-charset")) {
            return out.status(BAD_REQUEST, "attributes-charset is missing").bytes();
        }
        List<String> requested = null;
        Attr req = attrs.get("requested-attributes");
        if (req != null) {
            requested = new ArrayList<String>();
            for (int i = 0; i < req.values.size(); i++) {
                requested.add(req.text(i));
            }
        }

        if (operation == GET_PRINTER_ATTRIBUTES) {
            out.status(OK, "successful-ok");
            out.group(0x04, requested == null ? Arrays.asList("all") : requested);
            printerAttributes(out);
        } else if (operation == PRINT_JOB) {
            Job job = new Job();
            job.id = nextJobId++;
            // Any document-format and any bytes are kept. A device answers
            // client-error-document-format-not-supported for a format it does not list.
            job.document = document;
            if (attrs.containsKey("job-name")) job.name = attrs.get("job-name").text(0);
            if (attrs.containsKey("requesting-user-name")) job.user = attrs.get("requesting-user-name").text(0);
            // document-name has the name syntax, so a device takes it only under a name tag
            Attr documentName = attrs.get("document-name");
            if (documentName != null && (documentName.tag == NAME || documentName.tag == NAME_WITH_LANGUAGE)) {
                job.documentName = documentName.text(0);
            }
            if (attrs.containsKey("copies")) job.copies = attrs.get("copies").integer(0);
            if (attrs.containsKey("number-up")) job.numberUp = attrs.get("number-up").integer(0);
            if (attrs.containsKey("sides")) job.sides = attrs.get("sides").text(0);
            jobs.add(job);
            out.status(OK, "successful-ok");
            // The job group lists every attribute the job keeps but no job-state-reasons, which
            // IPP requires in a Print-Job response.
            out.group(0x02, Arrays.asList("all"));
            jobAttributes(out, job);
        } else if (operation == GET_JOBS) {
            boolean completed = attrs.containsKey("which-jobs") && "completed".equals(attrs.get("which-jobs").text(0));
            out.status(OK, "successful-ok");
            for (Job job : jobs) {
                if ((job.state >= CANCELED) == completed) {
                    // without requested-attributes a job answers with job-id and job-uri only
                    out.group(0x02, requested == null ? Arrays.asList("job-id", "job-uri") : requested);
                    jobAttributes(out, job);
                }
            }
        } else if (operation == CANCEL_JOB) {
            // Only job-id names the job, whichever group it came in. A Cancel-Job that names its
            // job by job-uri alone, as IPP allows, gets bad-request here.
            Job job = attrs.containsKey("job-id") ? getJob(attrs.get("job-id").integer(0)) : null;
            if (!attrs.containsKey("job-id")) {
                out.status(BAD_REQUEST, "job-id is missing");
            } else if (job == null) {
                out.status(NOT_FOUND, "no such job");
            } else if (job.state >= CANCELED) {
                out.status(NOT_POSSIBLE, "job is already completed or canceled");
            } else {
                job.state = CANCELED;
                out.status(OK, "successful-ok");
            }
        } else {
            out.status(OPERATION_NOT_SUPPORTED, "operation not supported");
        }
        return out.bytes();
    }

    private void printerAttributes(Writer out) {
        int queued = 0;
        for (Job job : jobs) {
            if (job.state < CANCELED) queued++;
        }
        // The printer group leaves out attributes IPP requires, such as operations-supported,
        // ipp-versions-supported, printer-state-reasons and printer-up-time.
        out.string(URI, "printer-uri-supported", "ipp://" + host + ":" + getPort() + path);
        out.string(NAME, "printer-name", path.substring(path.lastIndexOf('/') + 1));
        out.string(TEXT, "printer-make-and-model", MODEL);
        // No job ever completes, so printer-state reads processing (4) from the first print until
        // every job is canceled. A device goes back to idle (3) once its jobs are printed.
        out.integers(ENUM, "printer-state", queued > 0 ? 4 : 3);
        out.attr(BOOLEAN, "printer-is-accepting-jobs", new byte[] {1});
        out.integers(INTEGER, "queued-job-count", queued);
        out.string(CHARSET, "charset-configured", "utf-8");
        out.string(LANGUAGE, "natural-language-configured", "en-us");
        out.string(MIME, "document-format-supported", "application/octet-stream", "application/pdf", "image/jpeg");
        out.string(URI_SCHEME, "reference-uri-schemes-supported", "http");
        out.string(KEYWORD, "sides-supported", "one-sided", "two-sided-long-edge", "two-sided-short-edge");
        out.integers(INTEGER, "number-up-supported", 1, 2, 4);
        out.attr(RANGE, "copies-supported", Writer.ints(1, 99));
        out.attr(RESOLUTION, "printer-resolution-default", Writer.resolution(600, 600));
        out.attr(DATE_TIME, "printer-current-time", Writer.now());
    }

    private void jobAttributes(Writer out, Job job) {
        out.integers(INTEGER, "job-id", job.id);
        out.string(URI, "job-uri", "ipp://" + host + ":" + getPort() + path + "/" + job.id);
        out.string(NAME, "job-name", job.name);
        out.string(NAME, "job-originating-user-name", job.user);
        out.integers(ENUM, "job-state", job.state);
        out.integers(INTEGER, "copies", job.copies);
        out.string(KEYWORD, "sides", job.sides);
        out.integers(INTEGER, "number-up", job.numberUp);
        out.integers(INTEGER, "job-k-octets", (job.document.length + 1023) / 1024);
    }

    private static byte[] bytes(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    /** Writes an IPP response: header, operation group, then groups of attributes. */
    static class Writer {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final int version;
        private final int requestId;
        private List<String> wanted;

        Writer(int version, int requestId) {
            // answer in the version asked for, IPP/1.1 when the request's is not served
            this.version = version >> 8 == 1 ? version : 0x0101;
            this.requestId = requestId;
        }

        /** Starts the response: version, status code, request id and the operation group. */
        Writer status(int code, String message) {
            write2(version);
            write2(code);
            write4(requestId);
            buf.write(0x01);
            string(CHARSET, "attributes-charset", "utf-8");
            string(LANGUAGE, "attributes-natural-language", "en-us");
            string(TEXT, "status-message", message);
            return this;
        }

        void group(int tag, List<String> wanted) {
            buf.write(tag);
            this.wanted = wanted.contains("all") ? null : wanted;
        }

        void string(int tag, String name, String... values) {
            byte[][] v = new byte[values.length][];
            for (int i = 0; i < values.length; i++) {
                v[i] = values[i].getBytes(StandardCharsets.UTF_8);
            }
            attr(tag, name, v);
        }

        void integers(int tag, String name, int... values) {
            byte[][] v = new byte[values.length][];
            for (int i = 0; i < values.length; i++) {
                v[i] = ints(values[i]);
            }
            attr(tag, name, v);
        }

        void attr(int tag, String name, byte[]... values) {
            // Names in requested-attributes are matched exactly as given. The group keywords
            // job-template, job-description and printer-description, which IPP expands to their
            // attributes, match nothing here, so only all and single attribute names select
            // anything.
            if (wanted != null && !wanted.contains(name)) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                byte[] n = i == 0 ? name.getBytes(StandardCharsets.UTF_8) : new byte[0];
                buf.write(tag);
                write2(n.length);
                buf.write(n, 0, n.length);
                write2(values[i].length);
                buf.write(values[i], 0, values[i].length);
            }
        }

        static byte[] ints(int... values) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int v : values) {
                b.write(v >> 24);
                b.write(v >> 16);
                b.write(v >> 8);
                b.write(v);
            }
            return b.toByteArray();
        }

        static byte[] resolution(int x, int y) {
            byte[] b = Arrays.copyOf(ints(x, y), 9);
            b[8] = 3; // dots per inch
            return b;
        }

        static byte[] now() {
            Calendar c = Calendar.getInstance();
            int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            int year = c.get(Calendar.YEAR);
            int minutes = Math.abs(offset) / 60000;
            return new byte[] {(byte) (year >> 8), (byte) year, (byte) (c.get(Calendar.MONTH) + 1),
                    (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                    (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND),
                    (byte) (c.get(Calendar.MILLISECOND) / 100), (byte) (offset < 0 ? '-' : '+'),
                    (byte) (minutes / 60), (byte) (minutes % 60)};
        }

        private void write2(int v) {
            buf.write(v >> 8);
            buf.write(v);
        }

        private void write4(int v) {
            write2(v >> 16);
            write2(v);
        }

        byte[] bytes() {
            buf.write(0x03);
            return buf.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: IppDevice <host> <port> <path>");
            System.exit(2);
        }
        IppDevice device = new IppDevice(args[0], Integer.parseInt(args[1]), args[2]).start();
        System.out.println("IPP device on http://" + args[0] + ":" + device.getPort() + device.path);
    }
}
