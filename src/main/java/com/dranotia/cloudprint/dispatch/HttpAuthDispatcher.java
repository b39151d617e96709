/*
 * Fetches an authentication token from an SSO endpoint with an HTTP GET and returns the response
 * body as text. A constructor fixes the base URL once, either by appending /lsp-sso to a server
 * URL or by filling a host/port/tenant template. It also builds an HttpClient whose timeouts are
 * read from the ServiceDispatcher singleton. fetch appends the token path with the user and the
 * URL-encoded password. shutdown aborts any request still running and closes the connection
 * manager, after which fetch throws.
 */
package com.dranotia.cloudprint.dispatch;

import com.dranotia.cloudprint.ServiceDispatcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpAuthDispatcher implements ResponseSource {

    /**
     * Each {name} placeholder is filled once by the constructor using replaceFirst; a non-empty
     * tenantId becomes the first path segment, ahead of lsp-sso.
     */
    private static final String URL_TEMPLATE = "{protocol}://{hostname}:{port}/lsp-sso";
    private static final String COMPANY_URL_TEMPLATE = "{protocol}://{hostname}:{port}/{company}/lsp-sso";
    private static final String SSO_PATH_SUFFIX = "/lsp-sso";
    private static final String TOKEN_PATH_TEMPLATE = "/users/{user}/token?password={password}";
    private HttpClient httpClient;
    private boolean shutdown;
    /**
     * Holds the request in flight so that shutdown, called from another thread, can abort it; it
     * is null between fetches.
     */
    private HttpGet currentRequest;
    private String baseUrl;

    public HttpAuthDispatcher(String serverUrl){
        if(serverUrl == null){
            throw new IllegalArgumentException("ssoServerUrl is null");
        }
        if(serverUrl.length() == 0){
            throw new IllegalArgumentException("ssoServerUrl is empty");
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ServiceDispatcher.getInstance().getConnectTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, ServiceDispatcher.getInstance().getSocketTimeout());
        httpClient = new DefaultHttpClient(httpParams);
        shutdown = false;
        currentRequest = null;
        baseUrl = serverUrl + SSO_PATH_SUFFIX;
    }

    public HttpAuthDispatcher (String serverName, int port, String tenantId){
        if(serverName == null){
            throw new IllegalArgumentException("hostname is null");
        }
        if(serverName.length() == 0){
            throw new IllegalArgumentException("hostname is empty");
        }
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ServiceDispatcher.getInstance().getConnectTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, ServiceDispatcher.getInstance().getSocketTimeout());
        httpClient = new DefaultHttpClient(httpParams);
        shutdown = false;
        currentRequest = null;
        if(tenantId != null && tenantId.length() > 0){
            baseUrl = COMPANY_URL_TEMPLATE;
            baseUrl = baseUrl.replaceFirst("\\{company\\}", tenantId);
        } else {
            baseUrl = URL_TEMPLATE;
        }

        // Port 443 selects https, any other port plain http.
        baseUrl = baseUrl.replaceFirst("\\{protocol\\}", (DispatchConstants.HTTPS_PORT == port ? "https" : "http"));
        baseUrl = baseUrl.replaceFirst("\\{hostname\\}", serverName);
        baseUrl = baseUrl.replaceFirst("\\{port\\}", String.valueOf(port));
    }

    // Requests a token for the given credentials and returns the JSON response body.
    @Override
    @SneakyThrows
    public String fetch(String user, String password){
        // @SneakyThrows lets the checked IOExceptions from execute and readLine, and the
        // UnsupportedEncodingException from URLEncoder, escape without a throws clause. An empty
        // password passes the checks; an empty user does not.
        if (this.shutdown) {
            throw new UnsupportedOperationException("shutdown() has already been called");
        }
        if (user == null) {
            throw new IllegalArgumentException("username is null");
        }
        if (user.length() == 0) {
            throw new IllegalArgumentException("username is empty");
        }
        if (password == null) {
            throw new IllegalArgumentException("password is null");
        }
        synchronized (this) {
            final String urlWithTokens = baseUrl + TOKEN_PATH_TEMPLATE;
            // quoteReplacement keeps any $ or backslash in user literal. The password is
            // URL-encoded as UTF-8, so p&ss w becomes p%26ss+w and cannot split the query string.
            final String url = urlWithTokens.replaceFirst("\\{user\\}", Matcher.quoteReplacement(user)).replaceFirst("\\{password\\}", URLEncoder.encode(password, "UTF-8"));
            this.currentRequest = new HttpGet(url);
            // method and url are captured here so every exception thrown below can report them.
            final String method = this.currentRequest.getMethod();
            this.currentRequest.addHeader("ACCEPT", "application/json");
            try {
                final HttpResponse httpResponse = this.httpClient.execute(this.currentRequest);
                // Cleared as soon as execute returns, so a later shutdown does not try to abort a
                // finished request.
                this.currentRequest = null;
                final StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine == null) {
                    throw new NoResponseDispatchException(method, url);
                }
                final int statusCode = statusLine.getStatusCode();
                if (HttpStatus.SC_OK != statusCode) {
                    // A response without a body (e.g. 204) has no entity to consume.
                    if (httpResponse.getEntity() != null) {
                        // Consuming the body releases the connection back to the client's
                        // connection manager before the status exception is thrown.
                        httpResponse.getEntity().consumeContent();
                    }
                    throw new StatusCodeDispatchException(method, url, statusCode);
                }
                final InputStream in = httpResponse.getEntity().getContent();
                // Decodes using the platform default charset; readLine drops line terminators, so
                // a multi-line body comes back joined into one line.
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                final StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
            catch (ClientProtocolException e) {
                // Protocol errors become InvalidResponseDispatchException and unknown or
                // unreachable hosts become NoResponseDispatchException; other IOExceptions pass
                // through unchanged.
                throw new InvalidResponseDispatchException(method, url);
            }
            catch (RuntimeException e) {
                throw new InvalidResponseDispatchException(method, url);
            }
            catch (UnknownHostException e) {
                throw new NoResponseDispatchException(method, url);
            }
            catch (ConnectException e) {
                throw new NoResponseDispatchException(method, url);
            }
        }
    }

    @Override
    public void shutdown(){
        // Acts only once. Because it is not synchronized, it can abort a fetch that another thread
        // has blocked inside execute. An UnsupportedOperationException from abort is ignored so
        // the connection manager still shuts down.
        if(!shutdown){
            shutdown = true;
            if(currentRequest != null && !currentRequest.isAborted()){
                try {
                    currentRequest.abort();
                } catch(UnsupportedOperationException ex){
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public boolean isShutdown(){
        return shutdown;
    }

}
