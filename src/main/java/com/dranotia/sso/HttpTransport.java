/*
 * Sends Request objects to an SSO server as HTTP GETs through Apache HttpClient, prefixing each
 * request URL with the server URL plus /lsp-sso. execute builds the GET, rejects status codes
 * outside 2xx, and returns the body as a String when JSON is accepted, otherwise the raw stream;
 * unknown-host and connect failures become NoResponseException, and protocol errors become
 * InvalidResponseException. currentRequest holds the request in flight so that shutdown, which is
 * not synchronized and may run on another thread, can abort it before closing the connection
 * manager. Once shutdown has run, execute refuses every further request.
 */
package com.dranotia.sso;

import com.dranotia.client.LspConfig;
import com.dranotia.client.http.InvalidResponseException;
import com.dranotia.client.http.NoResponseException;
import com.dranotia.client.http.StatusCodeException;
import com.dranotia.request.GetRequest;
import com.dranotia.request.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpTransport implements Transport
{
    private static final String SSO_PATH = "/lsp-sso";

    private HttpClient httpClient;
    private boolean shutdownFlag;
    private HttpUriRequest currentRequest;
    private final String serverUrl;

    /**
     * Connection and socket timeouts come from the LspConfig singleton; a null or empty server URL
     * is rejected before any client is built.
     */
    public HttpTransport(String ssoServerUrl)
    {
        if (null == ssoServerUrl)
            throw new IllegalArgumentException("ssoServerUrl is null");

        if (0 >= ssoServerUrl.length())
            throw new IllegalArgumentException("ssoServerUrl is empty");

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, LspConfig.getInstance().getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, LspConfig.getInstance().getSocketTimeout());
        httpClient = new DefaultHttpClient(httpParams);
        shutdownFlag = false;
        currentRequest = null;
        serverUrl = ssoServerUrl + SSO_PATH;
    }

    @Override
    @SneakyThrows
    public Object execute(Request request)
    {
        // Checked outside the lock, so a shutdown racing with this call can still abort the
        // request below.
        if (shutdownFlag)
            throw new UnsupportedOperationException("shutdown() has already been called");

        if (null == request)
            throw new IllegalArgumentException("request is null");

        // Serializes calls so only one request is in flight and currentRequest refers to it.
        synchronized (this)
        {
            String uri = serverUrl + request.getUrl();
            String accept = request.getAccept();
            String method = request.getMethod();
            HttpResponse response;

            // Only GET is built; any other method string falls through to the exception below.
            if (GetRequest.METHOD_GET == method)
            {
                currentRequest = new HttpGet(uri);

                if (0 < accept.length())
                {
                    currentRequest.addHeader("ACCEPT", accept);
                }
            }
            else
            {
                throw new IllegalArgumentException("unsupported request method");
            }

            try {
                response = httpClient.execute(currentRequest);
                // Cleared once the server has answered, so a later shutdown has nothing to abort.
                currentRequest = null;

                StatusLine statusLine = response.getStatusLine();
                if (null == statusLine)
                    throw new NoResponseException(method, uri);

                int statusCode = statusLine.getStatusCode();
                // Accepts 200 through 299 only; e.g. 204 passes, while 199 or 301 throws with the
                // code.
                if ((HttpStatus.SC_OK > statusCode) || (HttpStatus.SC_MULTIPLE_CHOICES <= statusCode))
                {
                    // Consuming the entity before throwing lets the connection be released for
                    // reuse.
                    response.getEntity().consumeContent();
                    throw new StatusCodeException(method, uri, statusCode);
                }

                // A response without a body (e.g. 204) returns null.
                if (null == response.getEntity())
                    return null;

                InputStream inputStream = response.getEntity().getContent();
                // With the JSON accept type the whole body is read here; any other accept type
                // hands the open stream to the caller to read and close.
                if (Request.CONTENT_TYPE_JSON == accept)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line terminators, so a multi-line body comes back joined with
                    // no newlines.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    return sb.toString();
                }
                return inputStream;
            }
            catch (ClientProtocolException e) {
                // Malformed HTTP from the server is reported as an invalid response.
                throw new InvalidResponseException(method, uri);
            }
            catch (UnknownHostException e) {
                throw new NoResponseException(method, uri);
            }
            catch (ConnectException e) {
                throw new NoResponseException(method, uri);
            }
            catch (IOException e) {
                // Any other IOException, including read failures on the body, propagates unchanged
                // instead of being wrapped.
                throw HttpTransport.<RuntimeException>rethrowUnchecked(e);
            }
        }
    }

    @Override
    public void shutdown()
    {
        // Repeated calls do nothing after the first.
        if (!shutdownFlag)
        {
            shutdownFlag = true;

            // Aborting unblocks a thread waiting inside execute; an UnsupportedOperationException
            // from abort is ignored so shutdown still proceeds.
            if ((null != currentRequest) && !currentRequest.isAborted())
            {
                try {
                    currentRequest.abort();
                }
                catch (UnsupportedOperationException e) {
                    // do nothing
                }
            }

            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public boolean isShutdown()
    {
        return shutdownFlag;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original checked exception is thrown although
        // the compiler sees only an unchecked type.
        throw (T) thrown;
    }
}
