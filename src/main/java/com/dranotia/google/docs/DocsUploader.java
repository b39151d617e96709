package com.dranotia.google.docs;

import com.google.a.a.b.d_2;
import com.google.a.a.b.f;
import com.google.a.a.c.k;
import com.google.a.a.c.q;
import com.google.a.a.c.r;
import com.google.a.a.c.t;
import com.google.a.a.c.u;
import com.google.a.a.c.w;
import com.google.a.a.c.y;
import com.google.a.a.d.e;
import com.dranotia.google.model.Feed;
import com.dranotia.google.model.NotifyingRequest;
import com.dranotia.google.model.ProgressListener;
import com.dranotia.google.model.UrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Uploads a file to google docs.
 * 
 * 
 */
public class DocsUploader implements f, DocsService {

    /** The resumable link rel */
    protected static final String RESUMABLE_CREATE_MEDIA_REL = "http://schemas.google.com/g/2005#resumable-create-media";

    /** The URL that the docs feed is retrieved from */
    protected static final String DOCS_FEED_URL = "https://docs.google.com/feeds/default/private/full/?v=3";

    /** 
     * This should be considered an application-wide instance.
     */
    protected static final w httpTransport = new com.google.a.a.c.a.c();

    /** This is shared across threads also. */
    protected static final e jsonFactory = new com.google.a.a.d.b.a();

    /** The service client */
    protected final com.google.a.a.a.c.a.a client;

    /** The request factory */
    protected final r requestFactory;

    /** The listener used to report upload progress */
    protected ProgressListener progressListener = null;

    /** The resolved upload url, cached after first resolution */
    protected String uploadUrl = null;

    /**
     * Constructor
     * 
     * @param applicationName
     * @param oauthAccessToken
     * @param rootUrl
     * @param servicePath 
     * @param progressListener
     */
    public DocsUploader(String applicationName, String oauthAccessToken, 
            String rootUrl, String servicePath, ProgressListener progressListener) {

        // Each uploader gets its own client carrying the token. The static transport and JSON
        // factory are shared by all uploaders.
        client = new NotifyingRequest(rootUrl, httpTransport, jsonFactory, applicationName, 
                oauthAccessToken, servicePath, progressListener);
        // The request factory is built once per uploader and used for both the feed and entry
        // requests.
        requestFactory = client.c().a(client);
        // Kept so the a(d_2) override can report upload progress.
        this.progressListener = progressListener;
    }

    /**
     * Converts the given stream of data into a google doc.
     * 
     * @param stream
     *            The data to upload
     * @param contentType
     *            The mime type of the data
     * @param contentLength
     *            The length of the data
     * @param convert
     *            True to convert the data to a google doc
     * @return The response
     * @throws IOException
     *             If the creation fails
     */
    public t convertMedia(InputStream stream,
            String contentType,
            long contentLength,
            boolean convert) throws IOException {

        // The arguments are checked before any network traffic, so a bad call fails without
        // resolving the upload URL.
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }

        if (contentType == null) {
            throw new IllegalArgumentException("mimeType is null");
        }

        if (contentType.length() == 0) {
            throw new IllegalArgumentException("mimeType is empty");
        }

        y content = new y(contentType, stream);
        // contentLength is passed through as given and is not checked against the stream.
        content.a(contentLength);

        d_2 uploader = new d_2(content, client.c(), client);
        // Passes this object to the uploader. Its a(d_2) override below reports progress.
        uploader.a(this);
        String url = UrlBuilder.appendBooleanParam(resolveUploadUrl(), "convert", convert);
        return uploader.a(new k(url));
    }

    /**
     * Create and add a new document to Google Docs.
     * 
     * @param entryURL
     *            The URL to add the document to
     * @param title
     *            The title for the new document
     * @return The response
     * @throws IOException
     *             If creating the document fails
     */
    public t addEntry(String entryURL, String title) throws u,
            UnsupportedEncodingException, MalformedURLException, ProtocolException {

        // entryURL must be non-null and non-empty. title may be empty but not null.
        if (entryURL == null) {
            throw new IllegalArgumentException("location is null");
        }

        if (entryURL.length() == 0) {
            throw new IllegalArgumentException("location is empty");
        }

        if (title == null) {
            throw new IllegalArgumentException("title is null");
        }

        DocsEntry entry = new DocsEntry(entryURL);
        entry.setTitle(title);

        // The entry XML is encoded as UTF-8 bytes to match the Atom content type.
        y content = new y("application/atom+xml",
                new ByteArrayInputStream(entry.toString().getBytes("UTF-8")));
        q response = requestFactory.b(new k(entryURL), content);
        response.k().u("*");
        return response.s();
    }

    /**
     * Resolves (and caches) the URL of the resumable-create-media link.
     * 
     * @return The url, never null
     * @throws u
     *             If the atom feed request fails
     * @throws IOException
     *             if the response failed for any of a number of reasons
     */
    protected String resolveUploadUrl() throws IOException {

        // The feed is fetched only until a URL has been resolved. A failed lookup leaves this
        // null, so the next call retries.
        if (uploadUrl == null) {
            q request = requestFactory.b(new k(DOCS_FEED_URL));

            request.a(createNamespaces());
            // A feed without any link elements falls through to the IOException below.
            Feed docsFeed = request.s().a(Feed.class);

            if (docsFeed.links != null) {
                for (int i = 0; i < docsFeed.links.size(); i++) {
                    // The first link with the resumable rel wins, and later matches are ignored.
                    if (RESUMABLE_CREATE_MEDIA_REL.equals(docsFeed.links.get(i).rel)) {
                        uploadUrl = docsFeed.links.get(i).href;
                        break;
                    }
                }
            }

            // Nothing is cached on failure, so callers get an IOException rather than a null URL.
            if (uploadUrl == null) {
                throw new IOException("resumable-create-media link was not found");
            }
        }

        return uploadUrl;
    }

    @Override
    public void a(d_2 uploader) {

        // Progress is reported only when both an uploader and a listener exist. Otherwise the call
        // is ignored.
        if (uploader != null && progressListener != null) {
            progressListener.onProgress(uploader.l());
        }
    }

    /**
     * Create the namespace map for Google Docs.
     * 
     * @return The namespace map
     */
    protected com.google.a.a.c.e.a.c createNamespaces() {

        // A new namespace map is built on each call. It is used for the feed request in
        // resolveUploadUrl.
        com.google.a.a.h.d namespaces = new com.google.a.a.h.d();
        namespaces.a("", "http://www.w3.org/2005/Atom");
        namespaces.a("app", "http://www.w3.org/2007/app");
        namespaces.a("batch", "http://schemas.google.com/gdata/batch");
        namespaces.a("docs", "http://schemas.google.com/docs/2007");
        namespaces.a("gAcl", "http://schemas.google.com/acl/2007");
        namespaces.a("gd", "http://schemas.google.com/g/2005");
        namespaces.a("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
        namespaces.a("xml", "http://www.w3.org/XML/1998/namespace");

        return new com.google.a.a.c.e.a.c(namespaces);
    }

    @Override
    public Object uploadMedia(InputStream stream,
            String contentType,
            long contentLength,
            boolean convert) throws IOException {
        // Delegates, so the same validation and exceptions apply through the interface.
        return convertMedia(stream, contentType, contentLength, convert);
    }

    @Override
    public Object createEntry(String entryURL, String title) throws u, UnsupportedEncodingException, MalformedURLException, ProtocolException {
        // Delegates to addEntry, including its null and empty checks.
        return addEntry(entryURL, title);
    }
}
