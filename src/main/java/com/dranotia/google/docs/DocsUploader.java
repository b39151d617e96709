package com.dranotia.google.docs;

import com.google.api.client.auth.oauth2.draft10.AccessProtectedResource;
import com.google.api.client.googleapis.MediaHttpUploader;
import com.google.api.client.googleapis.MediaHttpUploaderProgressListener;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.xml.atom.AtomParser;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.xml.XmlNamespaceDictionary;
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
public class DocsUploader implements MediaHttpUploaderProgressListener, DocsService {

    /** The resumable link rel */
    protected static final String RESUMABLE_CREATE_MEDIA_REL = "http://schemas.google.com/g/2005#resumable-create-media";

    /** The URL that the docs feed is retrieved from */
    protected static final String DOCS_FEED_URL = "https://docs.google.com/feeds/default/private/full/?v=3";

    /** 
     * This should be considered an application-wide instance.
     */
    protected static final HttpTransport httpTransport = new ApacheHttpTransport();

    /** This is shared across threads also. */
    protected static final JsonFactory jsonFactory = new JacksonFactory();

    /** The service client */
    protected final AccessProtectedResource client;

    /** The request factory */
    protected final HttpRequestFactory requestFactory;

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
        requestFactory = client.getTransport().createRequestFactory(client);
        // Kept so the progressChanged override can report upload progress.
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
    public HttpResponse convertMedia(InputStream stream,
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

        InputStreamContent content = new InputStreamContent(contentType, stream);
        // contentLength is passed through as given and is not checked against the stream.
        content.setLength(contentLength);

        MediaHttpUploader uploader = new MediaHttpUploader(content, client.getTransport(), client);
        // Passes this object to the uploader. Its progressChanged override below reports progress.
        uploader.setProgressListener(this);
        String url = UrlBuilder.appendBooleanParam(resolveUploadUrl(), "convert", convert);
        return uploader.upload(new GenericUrl(url));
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
    public HttpResponse addEntry(String entryURL, String title) throws HttpResponseException,
            UnsupportedEncodingException, MalformedURLException, ProtocolException, IOException {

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
        InputStreamContent content = new InputStreamContent("application/atom+xml",
                new ByteArrayInputStream(entry.toString().getBytes("UTF-8")));
        HttpRequest request = requestFactory.buildPutRequest(new GenericUrl(entryURL), content);
        request.getHeaders().setIfMatch("*");
        return request.execute();
    }

    /**
     * Resolves (and caches) the URL of the resumable-create-media link.
     * 
     * @return The url, never null
     * @throws HttpResponseException
     *             If the atom feed request fails
     * @throws IOException
     *             if the response failed for any of a number of reasons
     */
    protected String resolveUploadUrl() throws IOException {

        // The feed is fetched only until a URL has been resolved. A failed lookup leaves this
        // null, so the next call retries.
        if (uploadUrl == null) {
            HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(DOCS_FEED_URL));

            request.addParser(createNamespaces());
            // A feed without any link elements falls through to the IOException below.
            Feed docsFeed = request.execute().parseAs(Feed.class);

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
    public void progressChanged(MediaHttpUploader uploader) throws IOException {

        // Progress is reported only when both an uploader and a listener exist. Otherwise the call
        // is ignored.
        if (uploader != null && progressListener != null) {
            progressListener.onProgress(uploader.getProgress());
        }
    }

    /**
     * Create the namespace map for Google Docs.
     * 
     * @return The namespace map
     */
    protected AtomParser createNamespaces() {

        // A new namespace map is built on each call. It is used for the feed request in
        // resolveUploadUrl.
        XmlNamespaceDictionary namespaces = new XmlNamespaceDictionary();
        namespaces.set("", "http://www.w3.org/2005/Atom");
        namespaces.set("app", "http://www.w3.org/2007/app");
        namespaces.set("batch", "http://schemas.google.com/gdata/batch");
        namespaces.set("docs", "http://schemas.google.com/docs/2007");
        namespaces.set("gAcl", "http://schemas.google.com/acl/2007");
        namespaces.set("gd", "http://schemas.google.com/g/2005");
        namespaces.set("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
        namespaces.set("xml", "http://www.w3.org/XML/1998/namespace");

        return new AtomParser(namespaces);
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
    public Object createEntry(String entryURL, String title) throws HttpResponseException, UnsupportedEncodingException, MalformedURLException, ProtocolException, IOException {
        // Delegates to addEntry, including its null and empty checks.
        return addEntry(entryURL, title);
    }
}
