/*
 * Stand-in for the Google servers that the com.dranotia.google client library calls, which cannot
 * be reached here: the OAuth2 user info of www.googleapis.com and, on docs.google.com, the
 * Documents List feed, its resumable upload (a session with a Location, then chunks answered 308
 * until the last) and the update of an entry. It serves HTTPS on 127.0.0.1 only; the library's
 * fixed https URLs reach it when the JVM's -Djdk.net.hosts.file points those host names at
 * 127.0.0.1 and -Djavax.net.ssl.trustStore trusts its certificate (see README.md).
 */
package com.dranotia.google.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class GoogleStandIn {

    static final String FEED_PATH = "/feeds/default/private/full";
    static final String UPLOAD_PATH = "/feeds/upload/create-session/default/private/full";
    static final String USERINFO_PATH = "/oauth2/v1/userinfo";

    /** A document held by the stand-in */
    public static class Document {
        public final String owner;
        public final String resourceId;
        public final String contentType;
        public final byte[] content;
        public volatile String title = "Untitled";

        Document(String owner, String resourceId, String contentType, byte[] content) {
            this.owner = owner;
            this.resourceId = resourceId;
            this.contentType = contentType;
            this.content = content;
        }
    }

    /** A resumable upload that has been started */
    static class Session {
        final String owner;
        final String contentType;
        final long length;
        final boolean convert;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Session(String owner, String contentType, long length, boolean convert) {
            this.owner = owner;
            this.contentType = contentType;
            this.length = length;
            this.convert = convert;
        }
    }

    private final HttpsServer server;
    private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, Document> documents = new ConcurrentHashMap<String, Document>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile boolean offersUploads = true;

    /**
     * Serves HTTPS on 127.0.0.1:port with the key and certificate in a PKCS12 key store.
     */
    public GoogleStandIn(int port, File keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Lets the holder of an OAuth access token in as the given account. */
    public void addAccount(String accessToken, String email) {
        accounts.put(accessToken, email);
    }

    /** Whether the Docs feed offers its resumable-create-media link. */
    public void setOffersUploads(boolean offersUploads) {
        this.offersUploads = offersUploads;
    }

    /** The document an entry URL names, or null. */
    public Document documentAt(String entryUrl) {
        // The last path segment is looked up with %3A turned back into a colon, which undoes the
        // encoding that editUrl applies to the resourceId.
        return documents.get(entryUrl.substring(entryUrl.lastIndexOf('/') + 1).replace("%3A", ":"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath().replaceFirst("/$", "");
            String method = ex.getRequestMethod();
            String account = account(ex);
            if (account == null) {
                send(ex, 401, "text/plain", "Token invalid");
            } else if (host.equals("www.googleapis.com") && path.equals(USERINFO_PATH) && method.equals("GET")) {
                userInfo(ex, account);
            } else if (!host.equals("docs.google.com")) {
                send(ex, 404, "text/plain", "Not Found");
            } else if (path.equals(FEED_PATH) && method.equals("GET")) {
                feed(ex, account);
            } else if (path.equals(UPLOAD_PATH) && method.equals("POST")) {
                startUpload(ex, account);
            } else if (path.equals(UPLOAD_PATH) && method.equals("PUT")) {
                uploadChunk(ex, account);
            } else if (path.startsWith(FEED_PATH + "/") && method.equals("PUT")) {
                updateEntry(ex, account, path.substring(FEED_PATH.length() + 1));
            } else {
                send(ex, 404, "text/plain", "Not Found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    /** The account of the request's "OAuth" or "Bearer" token, or null. */
    private String account(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.indexOf(' ') < 0) {
            return null;
        }
        return accounts.get(auth.substring(auth.indexOf(' ') + 1).trim());
    }

    private void userInfo(HttpExchange ex, String email) throws IOException {
        String name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
        // The answer has only id, email, verified_email and name. The id comes from the email's
        // hash code and verified_email is always true. Google's userinfo gives the account's real
        // id and, with the profile scope, adds fields such as given_name, family_name, picture and
        // locale.
        send(ex, 200, "application/json; charset=UTF-8", "{\"id\":\"" + (email.hashCode() & 0x7fffffff)
                + "\",\"email\":\"" + json(email) + "\",\"verified_email\":true,\"name\":\"" + json(name) + "\"}");
    }

    private void feed(HttpExchange ex, String email) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
                + "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
                + " xmlns:gd='http://schemas.google.com/g/2005'>");
        xml.append("<id>https://docs.google.com").append(FEED_PATH).append("</id>");
        xml.append("<title>Available Documents - ").append(xml(email)).append("</title>");
        xml.append("<link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='https://docs.google.com")
                .append(FEED_PATH).append("'/>");
        if (offersUploads) {
            xml.append("<link rel='http://schemas.google.com/g/2005#resumable-create-media' type='application/atom+xml'"
                    + " href='https://docs.google.com").append(UPLOAD_PATH).append("'/>");
        }
        List<Document> own = new ArrayList<Document>();
        for (Document doc : documents.values()) {
            if (doc.owner.equals(email)) {
                own.add(doc);
            }
        }
        xml.append("<openSearch:totalResults>").append(own.size()).append("</openSearch:totalResults>");
        // Every document of the account comes back in one response, with no startIndex and no next
        // link. A Docs feed pages long results through a next link.
        for (Document doc : own) {
            xml.append(entry(doc));
        }
        send(ex, 200, "application/atom+xml; charset=UTF-8", xml.append("</feed>").toString());
    }

    private void startUpload(HttpExchange ex, String email) throws IOException {
        // The request body is read and then dropped. A metadata entry sent to open the session
        // therefore sets nothing, and each upload keeps the title Untitled until its entry is
        // updated. The Docs upload took the title from that entry or from the Slug header.
        ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
        String length = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
        if (type == null || length == null) {
            send(ex, 400, "text/plain", "X-Upload-Content-Type and X-Upload-Content-Length are required");
            return;
        }
        boolean convert = !"false".equals(query(ex.getRequestURI(), "convert"));
        String id = String.valueOf(ids.incrementAndGet());
        sessions.put(id, new Session(email, type, Long.parseLong(length.trim()), convert));
        ex.getResponseHeaders().set("Location", "https://docs.google.com" + UPLOAD_PATH + "?upload_id=" + id);
        send(ex, 200, null, null);
    }

    private void uploadChunk(HttpExchange ex, String email) throws IOException {
        String id = String.valueOf(query(ex.getRequestURI(), "upload_id"));
        Session session = sessions.get(id);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (session == null || !session.owner.equals(email)) {
            send(ex, 404, "text/plain", "No such upload session");
            return;
        }
        // Content-Range: bytes first-last/total
        String range = String.valueOf(ex.getRequestHeaders().getFirst("Content-Range"));
        String[] span = range.replaceFirst("^bytes ", "").split("[-/]");
        long first = Long.parseLong(span[0]);
        if (first != session.received.size() || Long.parseLong(span[2]) != session.length
                || Long.parseLong(span[1]) - first + 1 != body.length) {
            send(ex, 400, "text/plain", "Content-Range " + range + " does not follow byte " + session.received.size());
            return;
        }
        session.received.write(body);
        if (session.received.size() < session.length) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (session.received.size() - 1));
            send(ex, 308, null, null);
            return;
        }
        sessions.remove(id);
        // Conversion changes only the resourceId prefix: any converted upload becomes a document:
        // entry and its bytes stay as sent. Docs converts the content and picks a kind that
        // follows its type, such as spreadsheet.
        String resourceId = (session.convert ? "document:" : "file:") + id;
        Document doc = new Document(email, resourceId, session.contentType, session.received.toByteArray());
        documents.put(resourceId, doc);
        ex.getResponseHeaders().set("Location", editUrl(doc));
        send(ex, 201, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?>" + entry(doc));
    }

    private void updateEntry(HttpExchange ex, String email, String resourceId) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Document doc = documents.get(resourceId);
        if (doc == null || !doc.owner.equals(email)) {
            send(ex, 404, "text/plain", "No such entry");
            return;
        }
        // Any If-Match value passes, because no ETag is kept or compared here. The Docs API
        // answers 412 when the value does not match the entry's current ETag.
        if (ex.getRequestHeaders().getFirst("If-Match") == null) {
            send(ex, 412, "text/plain", "If-Match is required to update an entry");
            return;
        }
        org.w3c.dom.Element entry;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            entry = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            send(ex, 400, "text/plain", "Invalid entry: " + e.getMessage());
            return;
        }
        org.w3c.dom.NodeList titles = entry.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "title");
        if (!"entry".equals(entry.getLocalName()) || titles.getLength() == 0) {
            send(ex, 400, "text/plain", "An Atom entry with a title is required");
            return;
        }
        doc.title = titles.item(0).getTextContent();
        send(ex, 200, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?>" + entry(doc));
    }

    private static String editUrl(Document doc) {
        return "https://docs.google.com" + FEED_PATH + "/" + doc.resourceId.replace(":", "%3A");
    }

    private static String entry(Document doc) {
        // Entries carry no gd:etag and no updated element, and their content element has no src.
        // The stored bytes cannot be fetched through the feed, as they can be from Docs.
        return "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>"
                + "<id>" + xml(editUrl(doc)) + "</id><title>" + xml(doc.title) + "</title>"
                + "<content type='" + xml(doc.contentType) + "'/>"
                + "<link rel='edit' type='application/atom+xml' href='" + xml(editUrl(doc)) + "'/>"
                + "<gd:resourceId>" + xml(doc.resourceId) + "</gd:resourceId>"
                + "<gd:quotaBytesUsed>" + doc.content.length + "</gd:quotaBytesUsed></entry>";
    }

    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * java -cp target/classes com.dranotia.google.standin.GoogleStandIn KEYSTORE.p12 PASSWORD [PORT [TOKEN=EMAIL ...]]
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        GoogleStandIn standIn = new GoogleStandIn(port, new File(args[0]), args[1].toCharArray());
        for (int i = 3; i < args.length; i++) {
            standIn.addAccount(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        System.out.println("Google stand-in serving https on 127.0.0.1:" + port);
    }
}
