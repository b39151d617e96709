/*
 * Stand-in for the servers the client libraries talk to, which cannot be had: the SSO token service
 * (/lsp-sso), document services (/document-services/api/0) and the print release / cloud print REST
 * service (/rest), each optionally under a tenant segment (/{tenant}/rest). It listens on 127.0.0.1
 * only, keeps what it is sent (accounts, tokens, documents with their metadata and content, folders,
 * print documents, releases and the page quota used) and answers from it.
 *
 * Start: mvn -q compile && java -cp target/classes lsp.LspServer [port]   (default port 8080)
 */
package lsp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LspServer {

    /** Sheets each user may release. */
    public static final int PAGE_QUOTA = 100;

    private static final Pattern ROUTE =
            Pattern.compile("^(/[^/]+)?(/document-services/api/0|/lsp-sso|/rest)(/.*)?$");
    private static final List<String> SOURCES = Arrays.asList("email", "print", "web", "mobile");

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private int nextId = 1;

    static class Account {
        String password;
        Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
        TreeSet<String> folders = new TreeSet<String>(Arrays.asList("/"));
        Map<String, Doc> printDocs = new LinkedHashMap<String, Doc>();
        String sort = "uploadTime";
        String order = "asc";
        int sheetsUsed;
    }

    static class Doc {
        String id;
        int seq;
        int revision = 1;
        byte[] content;
        Map<String, String> meta = new LinkedHashMap<String, String>();
        List<Map<String, String>> releases = new ArrayList<Map<String, String>>();
    }

    static class Failure extends Exception {
        final int status;
        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Part {
        String name, filename, contentType;
        byte[] data;
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public LspServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public LspServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        LspServer s = new LspServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("LSP stand-in listening on http://127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            Object answer;
            synchronized (this) {
                answer = route(ex, body);
            }
            if (answer instanceof Object[]) {
                type = (String) ((Object[]) answer)[0];
                out = (byte[]) ((Object[]) answer)[1];
            } else {
                out = json(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            out = json(map("error", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object route(HttpExchange ex, byte[] body) throws Failure {
        Matcher m = ROUTE.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) throw new Failure(404, "no such service");
        String tenant = m.group(1) == null ? "" : m.group(1);
        String service = m.group(2);
        String[] p = (m.group(3) == null ? "" : m.group(3)).replaceFirst("^/", "").split("/");
        String method = ex.getRequestMethod();
        Map<String, String> q = decodeForm(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<String, String>();
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form = decodeForm(new String(body, StandardCharsets.UTF_8));
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parts = parseMultipart(body, contentType);
        }
        if (q.containsKey("source") && !SOURCES.contains(q.get("source"))) {
            throw new Failure(400, "invalid source");
        }
        String accept = ex.getRequestHeaders().getFirst("ACCEPT");
        String token = ex.getRequestHeaders().getFirst("AUTHORIZATION");
        if (service.equals("/lsp-sso")) {
            if (method.equals("GET") && p.length == 3 && p[0].equals("users") && p[2].equals("token")) {
                return token(tenant, p[1], q.get("password"));
            }
            throw new Failure(404, "no such resource");
        }
        if (service.equals("/document-services/api/0")) {
            Account a = auth(tenant, ex.getRequestHeaders().getFirst("userId"), token);
            return documentServices(a, method, p, q, form, parts);
        }
        if (method.equals("GET") && p.length == 1 && p[0].equals("info")) {
            int count = 0;
            for (Account a : accounts.values()) count += a.printDocs.size();
            return map("service", "print release", "version", "1.0", "tenant", tenant.replace("/", ""),
                    "sources", SOURCES, "printDocuments", count);
        }
        if (p.length >= 3 && p[0].equals("users") && p[2].equals("printdocs")) {
            Account a = auth(tenant, p[1], token);
            return printDocs(a, method, Arrays.copyOfRange(p, 3, p.length), q, parts, accept);
        }
        Account a = auth(tenant, null, token);
        if (method.equals("GET") && String.join("/", p).equals("quotas/printReleasePermission")) {
            Doc d = printDoc(a, q.get("documentId"));
            int sheets = sheets(d, q.get("nUp"), q.get("copyCount"));
            if (a.sheetsUsed + sheets > PAGE_QUOTA) throw new Failure(402, "quota exceeded");
            return map("documentId", d.id, "color", q.get("color"), "sheets", sheets,
                    "remaining", PAGE_QUOTA - a.sheetsUsed);
        }
        if (method.equals("POST") && p.length == 4 && p[0].equals("jobs") && p[1].equals("mobilePrintRelease")
                && p[3].equals("releases")) {
            Doc d = printDoc(a, p[2]);
            int sheets = sheets(d, form.get("nUp"), form.get("copyCount"));
            if (a.sheetsUsed + sheets > PAGE_QUOTA) throw new Failure(402, "quota exceeded");
            a.sheetsUsed += sheets;
            Map<String, String> release = new LinkedHashMap<String, String>(form);
            release.put("documentId", d.id);
            release.put("sheets", String.valueOf(sheets));
            d.releases.add(release);
            Map<String, Object> r = new LinkedHashMap<String, Object>(release);
            r.put("remaining", PAGE_QUOTA - a.sheetsUsed);
            return r;
        }
        throw new Failure(404, "no such resource");
    }

    /** The first token request for a user sets the password; later ones must match it. */
    private Object token(String tenant, String user, String password) throws Failure {
        if (password == null || user.isEmpty()) throw new Failure(400, "user and password are required");
        String key = tenant + "|" + user;
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            a.password = password;
            accounts.put(key, a);
        } else if (!a.password.equals(password)) {
            throw new Failure(401, "wrong password");
        }
        String t = UUID.randomUUID().toString();
        tokens.put(t, key);
        return map("user", user, "token", t);
    }

    private Account auth(String tenant, String user, String token) throws Failure {
        String key = token == null ? null : tokens.get(token);
        if (key == null || !key.startsWith(tenant + "|") || (user != null && !key.equals(tenant + "|" + user))) {
            throw new Failure(401, "not authorized");
        }
        return accounts.get(key);
    }

    // ---- document services

    private Object documentServices(Account a, String method, String[] p, Map<String, String> q,
            Map<String, String> form, Map<String, Part> parts) throws Failure {
        String res = p[0];
        if (method.equals("GET") && res.equals("account") && p.length == 1) {
            long bytes = 0;
            for (Doc d : a.docs.values()) bytes += d.content.length;
            return map("documents", a.docs.size(), "folders", a.folders, "bytes", bytes);
        }
        if (method.equals("GET") && res.equals("documents") && p.length == 1) {
            List<Object> list = new ArrayList<Object>();
            String folder = q.containsKey("path") ? folder(q.get("path")) : null;
            if (folder != null && !a.folders.contains(folder)) throw new Failure(404, "no such folder");
            for (Doc d : a.docs.values()) {
                if (folder == null || folder.equals(d.meta.get("path"))) list.add(docJson(d));
            }
            List<String> sub = new ArrayList<String>();
            for (String f : a.folders) {
                if (folder != null && !f.equals(folder) && parent(f).equals(folder)) sub.add(f);
            }
            return map("path", folder, "folders", sub, "documents", list);
        }
        if (method.equals("POST") && res.equals("documents") && p.length == 1) {
            Part content = parts.get("content");
            if (content == null || text(parts, "title").isEmpty()) throw new Failure(400, "content and title are required");
            Doc d = new Doc();
            d.meta.put("path", "/");
            d.meta.put("filename", content.filename == null ? "" : content.filename);
            d.meta.put("mimeType", content.contentType);
            reviseDoc(a, d, content, parts);
            d.revision = 1;
            return docJson(add(a.docs, d));
        }
        if (res.equals("documents") && p.length == 2) {
            Doc d = a.docs.get(p[1]);
            if (d == null) throw new Failure(404, "no such document");
            if (method.equals("GET")) return docJson(d);
            if (method.equals("DELETE")) {
                a.docs.remove(d.id);
                return map("deleted", d.id);
            }
            if (method.equals("POST") && parts.containsKey("content")) {
                reviseDoc(a, d, parts.get("content"), parts);
                return docJson(d);
            }
            if (method.equals("POST")) {
                for (String k : new String[] { "title", "description", "tags" }) {
                    if (form.containsKey(k)) d.meta.put(k, form.get(k));
                }
                return docJson(d);
            }
        }
        if (method.equals("GET") && res.equals("search") && p.length == 1) {
            String needle = q.containsKey("query") ? q.get("query").toLowerCase() : "";
            List<Object> list = new ArrayList<Object>();
            for (Doc d : a.docs.values()) {
                String hay = (d.meta.get("title") + " " + d.meta.get("description") + " " + d.meta.get("tags") + " "
                        + d.meta.get("filename")).toLowerCase();
                if (hay.contains(needle)) list.add(docJson(d));
            }
            return map("query", needle, "documents", list);
        }
        if (method.equals("GET") && res.equals("content") && p.length == 2) {
            Doc d = a.docs.get(p[1]);
            if (d == null) throw new Failure(404, "no such document");
            String type = d.meta.get("mimeType");
            String format = q.get("format");
            if (format != null && !(format.equals("PDF") && type.equals("application/pdf"))
                    && !(format.equals("IMAGE") && type.startsWith("image/"))) {
                throw new Failure(406, "cannot convert " + type + " to " + format);
            }
            return new Object[] { type, d.content };
        }
        if (method.equals("POST") && res.equals("file_ops") && p.length == 2) {
            if (p[1].equals("create_folder") || p[1].equals("delete_folder")) {
                String f = folder(required(form, "path"));
                if (p[1].equals("create_folder")) {
                    if (!a.folders.contains(parent(f))) throw new Failure(404, "no such folder " + parent(f));
                    if (!a.folders.add(f)) throw new Failure(409, "folder exists");
                } else {
                    if (f.equals("/") || !a.folders.contains(f)) throw new Failure(404, "no such folder");
                    a.folders.removeIf(x -> x.equals(f) || x.startsWith(f + "/"));
                    a.docs.values().removeIf(d -> !a.folders.contains(d.meta.get("path")));
                }
                return map("path", f, "folders", a.folders);
            }
            if (p[1].equals("copy") || p[1].equals("move")) {
                String from = required(form, "from_path"), to = required(form, "to_path");
                Doc src = null;
                for (Doc d : a.docs.values()) if (filePath(d).equals(from)) src = d;
                if (src == null) throw new Failure(404, "no such file " + from);
                if (!a.folders.contains(parent(to))) throw new Failure(404, "no such folder " + parent(to));
                Doc d = src;
                if (p[1].equals("copy")) {
                    d = new Doc();
                    d.content = src.content;
                    d.meta.putAll(src.meta);
                    add(a.docs, d);
                }
                d.meta.put("path", parent(to));
                d.meta.put("filename", to.substring(to.lastIndexOf('/') + 1));
                return docJson(d);
            }
        }
        throw new Failure(404, "no such resource");
    }

    /** Takes new content and the metadata parts sent with it. */
    private void reviseDoc(Account a, Doc d, Part content, Map<String, Part> parts) throws Failure {
        for (String k : new String[] { "title", "description", "tags", "path", "mimeType" }) {
            if (parts.containsKey(k)) d.meta.put(k, k.equals("path") ? folder(text(parts, k)) : text(parts, k));
        }
        if (!a.folders.contains(d.meta.get("path"))) throw new Failure(404, "no such folder " + d.meta.get("path"));
        d.content = content.data;
        d.revision++;
    }

    private Map<String, Object> docJson(Doc d) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", d.id);
        j.putAll(d.meta);
        j.put("revision", d.revision);
        j.put("size", d.content.length);
        j.put("pageCount", pages(d));
        if (!d.releases.isEmpty()) j.put("releases", d.releases);
        return j;
    }

    private static String filePath(Doc d) {
        String name = d.meta.get("filename").isEmpty() ? d.meta.get("title") : d.meta.get("filename");
        return (d.meta.get("path").equals("/") ? "" : d.meta.get("path")) + "/" + name;
    }

    private static String folder(String path) {
        String f = ("/" + path).replaceAll("/+", "/");
        return f.length() > 1 && f.endsWith("/") ? f.substring(0, f.length() - 1) : f;
    }

    private static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    // ---- print release and cloud print documents

    private Object printDocs(Account a, String method, String[] p, Map<String, String> q,
            Map<String, Part> parts, String accept) throws Failure {
        String sub = String.join("/", p);
        if (sub.isEmpty() && method.equals("GET")) return printList(a);
        if (sub.isEmpty() && method.equals("POST")) {
            Part file = parts.get("file");
            if (file == null) throw new Failure(400, "file is required");
            Doc d = new Doc();
            d.content = file.data;
            d.meta.put("filename", file.filename == null ? "" : file.filename);
            for (String k : new String[] { "title", "description", "email", "duplex", "color", "nUp", "copies",
                    "priority", "mimeType" }) {
                d.meta.put(k, text(parts, k));
            }
            if (d.meta.get("mimeType").isEmpty()) {
                String guess = URLConnection.guessContentTypeFromName(d.meta.get("filename"));
                d.meta.put("mimeType", guess == null ? "application/octet-stream" : guess);
            }
            d.meta.put("source", q.get("source"));
            return docJson(add(a.printDocs, d));
        }
        if ((sub.isEmpty() && method.equals("DELETE")) || (sub.equals("delete") && method.equals("POST"))) {
            List<String> ids = Arrays.asList(required(q, "documents").split(","));
            for (String id : ids) printDoc(a, id);
            a.printDocs.keySet().removeAll(ids);
            return map("deleted", ids);
        }
        if (sub.equals("sort") && method.equals("PUT")) {
            String sort = required(q, "sort"), order = required(q, "order");
            if (!sort.equals("uploadTime") && !sort.equals("title")) throw new Failure(400, "sort is invalid");
            if (!order.equals("asc") && !order.equals("desc")) throw new Failure(400, "order is invalid");
            a.sort = sort;
            a.order = order;
            return printList(a);
        }
        Doc d = printDoc(a, p[0]);
        if (p.length == 1 && method.equals("GET")) {
            if (!d.meta.get("mimeType").equals(accept)) throw new Failure(406, "document is " + d.meta.get("mimeType"));
            byte[] content = "true".equals(q.get("usePjl")) ? pjl(d) : d.content;
            return new Object[] { accept, content };
        }
        if ((p.length == 1 && method.equals("DELETE")) || (sub.equals(d.id + "/delete") && method.equals("POST"))) {
            a.printDocs.remove(d.id);
            return map("deleted", Arrays.asList(d.id));
        }
        if (sub.equals(d.id + "/metadata") && method.equals("GET")) return docJson(d);
        if (sub.equals(d.id + "/metadata") && method.equals("PUT")) {
            for (String k : new String[] { "title", "description", "email", "duplex", "color", "nUp", "copies",
                    "priority", "mimeType" }) {
                if (q.containsKey(k)) d.meta.put(k, q.get(k));
            }
            return docJson(d);
        }
        if (p.length == 3 && p[1].equals("preview") && method.equals("GET")) {
            int page = Integer.parseInt(p[2]);
            if (page < 1 || page > pages(d)) throw new Failure(404, "no such page");
            if ("application/pdf".equals(accept) && d.meta.get("mimeType").equals(accept)) {
                return new Object[] { accept, d.content };
            }
            if (!"image/png".equals(accept) && !"image/jpeg".equals(accept)) throw new Failure(406, "cannot preview as " + accept);
            return new Object[] { accept, pageImage(page, pages(d), accept.substring(6)) };
        }
        throw new Failure(404, "no such resource");
    }

    private Object printList(Account a) {
        List<Doc> docs = new ArrayList<Doc>(a.printDocs.values());
        Comparator<Doc> c = a.sort.equals("title") ? Comparator.comparing((Doc d) -> d.meta.get("title"))
                : Comparator.comparingInt((Doc d) -> d.seq);
        docs.sort(a.order.equals("desc") ? c.reversed() : c);
        List<Object> list = new ArrayList<Object>();
        for (Doc d : docs) list.add(docJson(d));
        return map("sort", a.sort, "order", a.order, "documents", list);
    }

    private Doc printDoc(Account a, String id) throws Failure {
        Doc d = id == null ? null : a.printDocs.get(id);
        if (d == null) throw new Failure(404, "no such print document " + id);
        return d;
    }

    /** Sheets a release takes: the pages laid nUp to a sheet, times the copies. */
    private int sheets(Doc d, String nUp, String copies) throws Failure {
        try {
            int n = nUp == null ? 1 : Integer.parseInt(nUp), c = copies == null ? 1 : Integer.parseInt(copies);
            if (n < 1 || c < 1) throw new NumberFormatException();
            return (pages(d) + n - 1) / n * c;
        } catch (NumberFormatException e) {
            throw new Failure(400, "nUp and copies must be positive numbers");
        }
    }

    /** A PDF's page objects, or one page for any other content. */
    private static int pages(Doc d) {
        Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(d.content, StandardCharsets.ISO_8859_1));
        int n = 0;
        while (m.find()) n++;
        return Math.max(n, 1);
    }

    /** The document wrapped in a PJL job carrying its print settings. */
    private static byte[] pjl(Doc d) {
        String uel = "\u001b%-12345X";
        String duplex = d.meta.get("duplex");
        boolean two = duplex.equals("long") || duplex.equals("short") || duplex.startsWith("two-sided");
        String head = uel + "@PJL JOB NAME=\"" + d.meta.get("title") + "\"\r\n"
                + "@PJL SET COPIES=" + d.meta.get("copies") + "\r\n"
                + "@PJL SET DUPLEX=" + (two ? "ON" : "OFF") + "\r\n"
                + "@PJL SET RENDERMODE=" + ("false".equals(d.meta.get("color")) ? "GRAYSCALE" : "COLOR") + "\r\n"
                + "@PJL ENTER LANGUAGE=" + (d.meta.get("mimeType").equals("application/pdf") ? "PDF" : "AUTO") + "\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(d.content);
        out.writeBytes((uel + "@PJL EOJ\r\n" + uel).getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    /** A blank letter-shaped page with a bar at the foot showing where it sits in the document. */
    private static byte[] pageImage(int page, int pages, String format) {
        BufferedImage img = new BufferedImage(85, 110, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 110; y++) {
            for (int x = 0; x < 85; x++) {
                boolean bar = y >= 104 && x < 85 * page / pages;
                img.setRGB(x, y, bar ? 0x404040 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private Doc add(Map<String, Doc> docs, Doc d) {
        d.seq = nextId++;
        d.id = "d" + d.seq;
        docs.put(d.id, d);
        return d;
    }

    private static String required(Map<String, String> m, String key) throws Failure {
        String v = m.get(key);
        if (v == null || v.isEmpty()) throw new Failure(400, key + " is required");
        return v;
    }

    private static String text(Map<String, Part> parts, String name) {
        return parts.containsKey(name) ? parts.get(name).text() : "";
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, Part> parseMultipart(byte[] body, String contentType) throws Failure {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) throw new Failure(400, "no multipart boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            Part part = new Part();
            part.name = headerParam(head, "name");
            part.filename = headerParam(head, "filename");
            Matcher ct = Pattern.compile("(?i)Content-Type:\\s*([^;\\r\\n]*)").matcher(head);
            part.contentType = ct.find() ? ct.group(1).trim() : "";
            part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (part.name != null) parts.put(part.name, part);
            at = next;
        }
        return parts;
    }

    private static String headerParam(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] all = in.readAllBytes();
        in.close();
        return all;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
