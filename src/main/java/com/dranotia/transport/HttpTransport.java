/*
 * Sends IPP requests as HTTP POSTs of type application/ipp to a URI built from server, port and
 * path, and parses a 200 reply into a Response through ResponseFactory. The first send finds no
 * client and calls negotiateVersion. That method builds a client for the next HTTP version on the
 * list, 1.0 first, and probes it with a GetPrinterAttributesRequest, moving to the next version
 * while the probe reports the version as unsupported. send holds the object lock for the whole
 * exchange and keeps its HttpPost in a field, so the unsynchronized shutdown can abort it.
 */
package com.dranotia.transport;

import com.dranotia.dispatch.DispatchManager;
import com.dranotia.httpconn.ClientConnManagerFactory;
import com.dranotia.ipp.tag.IppParseException;
import com.dranotia.ipp.tag.ResponseFactory;
import com.dranotia.message.GetPrinterAttributesRequest;
import com.dranotia.message.Request;
import com.dranotia.message.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpTransport implements Transport 
{
    private static final String IPP_CONTENT_TYPE = "application/ipp";
    /**
     * Null until the first send negotiates; a non-null client means a version has been chosen.
     */
    private HttpClient client;
    /**
     * Once true, send refuses every request.
     */
    private boolean shutdownRequested;
    /**
     * Non-null only while a send is executing, so shutdown can abort that request.
     */
    private HttpPost post;
    private String uri; 
    /**
     * Candidate versions, taken from the front and removed one per negotiation attempt.
     */
    private List<HttpVersion> versions;

    public HttpTransport(String server, int port, String path) 
    {
        if (server == null)
        {
            throw new IllegalArgumentException("hostname is null");
        }
        if (server.length() == 0)
        {
            throw new IllegalArgumentException("hostname is empty");
        }
        if (port <= 0)
        {
            throw new IllegalArgumentException("port is < 0");
        }

        client = null;
        shutdownRequested = false;
        post = null;

        versions = new ArrayList<HttpVersion>();
        versions.add(HttpVersion.HTTP_1_0);
        versions.add(HttpVersion.HTTP_1_1);

        String uriString = "http://";
        uriString += server + ":" + port + "/";
        uriString += path == null ? "" : path ;
        uri = uriString;
    }

    /**
     * Consumes the list it is given, so each failed probe leaves one fewer version to try; once
     * the list is empty it throws "HTTP version unsupported".
     */
    private void negotiateVersion(List<HttpVersion> versions)
    {
        try
        {
            if (versions.size() == 0)
                throw new IppParseException(
                        "server doesn't support any version of HTTP " +
                        "that this client supports",
                        "HTTP version unsupported");

            HttpParams params = new BasicHttpParams();
            params.setParameter("http.connection-manager.factory-class-name", ClientConnManagerFactory.class.getName());
            // remove(0) both picks and drops the version, so a retry uses the next one and the
            // list moves toward the empty check.
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, versions.remove(0 /* index */));

            HttpConnectionParams.setConnectionTimeout(params, DispatchManager.getInstance().getConnectTimeout());
            HttpConnectionParams.setSoTimeout(params, DispatchManager.getInstance().getReadTimeout());

            // Set before the GetPrinterAttributesRequest so the nested send sees a client and does
            // not start negotiating again.
            client = new DefaultHttpClient(params);

            // send a configuration request to negotiate the version
            try
            {
                GetPrinterAttributesRequest request = new GetPrinterAttributesRequest();
                // The nested send re-enters this object's lock, which Java allows on the same
                // thread.
                this.send(request);
            }
            catch (Exception e)
            {
                // Only a version-unsupported parse error moves on to the next version. Other parse
                // errors are ignored, and other exceptions are printed; in both cases the current
                // client stays in place for later sends.
                if (e instanceof IppParseException)
                {
                    if (((IppParseException) e).isHttpVersionUnsupported())
                        negotiateVersion(versions);
                }
                else
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Throwable e)
        {
            // This also carries out the empty-list error and failures from the recursive attempt.
            throw rethrow(e);
        }
    }

    @Override
  public Response send(Request request) 
    {
        Response response = null;

        // Checked before the lock is taken, so a shut-down transport fails fast.
        if (shutdownRequested)
        {
            throw new UnsupportedOperationException(
                    "shutdown() has already been called");        	
        }
        if (request == null)
        {
            throw new IllegalArgumentException(
                    "request is null");        	
        }

        HttpResponse httpResponse;

        SequenceInputStream inputStream = null;

        // Serializes sends and negotiation on this object; shutdown does not take this lock.
        synchronized (this)
        {
            try 
            {
	            if (client == null)
	            {
    	            negotiateVersion(versions);
	            }

	            // The body is the request's encoded bytes followed by its content stream. The
	            // length adds both parts: for example, 9 encoded bytes and 100 content bytes give
	            // 109.
	            ByteArrayInputStream headerStream = new ByteArrayInputStream(request.getBytes());
            
			   /* input stream pointing to content of Request */
	            InputStream contentStream = request.getContent();

	            /* calculate the request content length */
	            long contentLength = request.getBytes().length +
	                    request.getContentLength();

	            inputStream = new SequenceInputStream(headerStream, contentStream);

	            InputStreamEntity entity = new InputStreamEntity(inputStream,
	                    contentLength);

	            // Held in the field while execute runs so shutdown can abort it from another
	            // thread.
	            post = new HttpPost(uri);
	            post.addHeader("CONTENT-TYPE", IPP_CONTENT_TYPE);
	            post.setEntity(entity);

	            httpResponse = client.execute(post);
	            // Cleared once execute returns, so a later shutdown has nothing to abort.
	            post = null;

	            StatusLine status =
	                    httpResponse.getStatusLine();
	            // A body that is not parsed is read off, so the connection is free for the next send.
	            if ((status == null || status.getStatusCode() != HttpStatus.SC_OK) &&
	                httpResponse.getEntity() != null)
	                httpResponse.getEntity().consumeContent();
	            // Only a 200 reply is parsed, keyed by the request's operation id. A 505 becomes
	            // the version-unsupported error that negotiateVersion reacts to, and any other
	            // status is reported as invalid IPP.
	            if (status != null && 
	                status.getStatusCode() == HttpStatus.SC_OK)
	            {
	                /* parse and set atttributes of Response */
	                response = ResponseFactory.getInstance().create(request.getOperationId(),
	                		new BufferedInputStream(httpResponse.getEntity().getContent()));
	            }
	            else if (status != null && 
	                     status.getStatusCode() == 
	                     HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED)
	            {
	                throw new IppParseException(
	                    "server does not support this version of HTTP",
	                    "HTTP version unsupported");
	            }
	            else
	            {
	                throw new IppParseException(
	                    "response does not appear to be valid IPP",
	                    "invalid");
	            }
            }
            catch (Throwable e)
            {
                // Checked exceptions pass through unchanged, without being wrapped.
                throw rethrow(e);
            }
            finally
            {
	            // Closing the sequence stream also closes the header and content streams. A
	            // failure to close is printed and not thrown.
	            if (inputStream != null)
	            {
	            	try 
	            	{
						inputStream.close();
					} 
	            	catch (Exception e) 
					{
						e.printStackTrace();
					}
	            }
            }
        }
        
        // Reached only through the 200 branch, because every other status throws.
        return response;
    }

    /**
     * Later calls do nothing. An in-flight post is aborted, ignoring
     * UnsupportedOperationException, and the connection manager is closed if a client was ever
     * built.
     */
    @Override
    public void shutdown()
    {
        if (!shutdownRequested)
        {
            shutdownRequested = true;
            if (post != null && !post.isAborted())
            {
                try
                {
                    post.abort();
                }
                catch (UnsupportedOperationException e)
                {
                }
            }
            if (client != null)
                client.getConnectionManager().shutdown();
        }
    }

    /**
     * Becomes true on the first shutdown and is never reset.
     */
    @Override
    public boolean isShutdown()
    {
        return shutdownRequested;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable is thrown as is. Declaring a
        // RuntimeException return lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
