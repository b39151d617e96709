/*
 * Sends document-service API requests over Apache HttpClient and turns the responses into return
 * values or exceptions. The constructor fixes the base URL, the credentials and a client built
 * with timeouts read from the LspConfig instance. execute maps each request's method and body type
 * to an HTTP request, adds the credential and accept headers, sends it, and decodes 2xx responses.
 * The request in flight is held in currentRequest; shutdown aborts it and then closes the
 * connection manager, after which execute refuses further calls.
 */
package com.dranotia.client.dispatch;

import com.dranotia.client.LspConfig;
import com.dranotia.api.request.ApiRequest;
import com.dranotia.api.request.FormRequest;
import com.dranotia.api.request.MultipartRequest;
import com.dranotia.client.http.InvalidResponseException;
import com.dranotia.client.http.NoResponseException;
import com.dranotia.client.http.ProgressMultipartEntity;
import com.dranotia.client.http.SizedFilePart;
import com.dranotia.client.http.StatusCodeException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import lombok.SneakyThrows;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Each instance owns one HttpClient, and execute does its work under the instance lock, so one
 * dispatcher sends one request at a time.
 */
@Deprecated
public class HttpDispatcher implements DispatchClient {
    
    private static final String API_PATH = "/document-services/api/0";
    
    private String userId;
    private String authToken;
    private HttpClient httpClient;
    /**
     * Set by shutdown and never cleared, so a dispatcher that has been shut down stays unusable.
     */
    private boolean closed;
    /**
     * Non-null from the moment a request is built until the client returns a response; shutdown
     * can abort it only during that window.
     */
    private HttpUriRequest currentRequest;
    private Observer progressObserver;
    private int progressTolerance;
    private String baseUrl;
    
    /**
     * The URL must be non-null and non-empty. The user and token only need to be non-null, and an
     * empty one simply leaves its header out.
     */
    public HttpDispatcher(String homeServerUrl, String user, String token) {
        
        if (null == homeServerUrl) {
            
            throw new IllegalArgumentException("homeServerUrl is null");
            
        }
        
        if (null == user) {
            
            throw new IllegalArgumentException("user is null");
            
        }
        
        if (null == token) {
            
            throw new IllegalArgumentException("token is null");
            
        }
        
        if (0 == homeServerUrl.length()) {
            
            throw new IllegalArgumentException("homeServerUrl is empty");
                       
        }
        
        this.userId = user;
        this.authToken = token;
        
        // The timeouts are copied from the config here, so a later change to them does not reach
        // this client.
        BasicHttpParams timeoutParams = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(
                timeoutParams, 
                LspConfig.getInstance().getConnectionTimeout());
        
        HttpConnectionParams.setSoTimeout(
                timeoutParams,
                LspConfig.getInstance().getSocketTimeout());
        
        this.httpClient = new DefaultHttpClient(timeoutParams);
        
        this.closed = false;
        this.currentRequest = null;
        this.progressObserver = null;
        this.progressTolerance = 0;
        
        // Request paths are appended to this value: with a homeServerUrl of h and a full path of
        // /x, the URL becomes h/document-services/api/0/x.
        baseUrl = homeServerUrl + API_PATH;
        
    }

    /**
     * SneakyThrows lets the checked LspClientException subclasses and any IOException leave this
     * method even though it declares none.
     */
    @Override
    @SneakyThrows
    public Object execute(ApiRequest request) {
        
        // Checked before the lock is taken, so a call after shutdown fails at once with
        // UnsupportedOperationException.
        if (this.closed) {
            
            throw new UnsupportedOperationException(
                "shutdown() has already been called");
            
        }
        
        if (null == request) {
            
            throw new IllegalArgumentException("request is null");
            
        }
        
        // The lock ties currentRequest to one call at a time. shutdown does not take this lock, so
        // it can run while a call here is waiting on the network.
        synchronized (this) {
            
            String url = this.baseUrl + request.getFullPath();
            String responseType = request.getContentType();
            String method = request.getMethod();
            
            if ("DELETE" == method) {
                
                this.currentRequest = new HttpDelete(url);
                
            } else if ("GET" == method) {
                
                this.currentRequest = new HttpGet(url);
                
            } else if ("POST" == method) {
                
                HttpPost post = new HttpPost(url);
                
                // Only the two body types handled below get an entity; a POST with any other body
                // type is sent with no body.
                if ("multipart/form-data" == request.getBodyType()) {
                    
                    MultipartEntity mpe;
                    
                    // When an observer is set, the entity reports the bytes written as the body is
                    // sent; without one, a plain entity is used.
                    if (null == progressObserver) {
                        
                        mpe = new MultipartEntity();
                        
                    } else {
                        
                        mpe = new ProgressMultipartEntity(
                                progressObserver, 
                                progressTolerance);
                        
                    }
                    
                    MultipartRequest multi = (MultipartRequest) request;
                    int count = multi.getPartCount();
                    String name;
                    
                    for (int i = 0; i < count; i++) {
                        
                        name = multi.getPartName(i);
                        
                        // Parts without a name are skipped, and so are parts whose type is neither
                        // of the two handled here.
                        if (null != name) {
                        
                            if ("InputStreamBody" == multi.getPartType(i)) {
                                
                                // Part values are read by index: 0 is the stream, 1 its file
                                // name and 2 the content type.
                                InputStream is = (InputStream) multi.getPartValue(i, 0);
                                
                                String filename = (String) multi.getPartValue(i, 1);
                                String contentType = (String) multi.getPartValue(i, 2);
                                
                                // the stream is read whole first, so the part length is its full length
                                // (available() may report only what is buffered)
                                byte[] data = EntityUtils.toByteArray(new InputStreamEntity(is, -1));
                                // Passing data.length gives the part a known length, which allows
                                // the entity's total content length, used as the progress total by
                                // ProgressMultipartEntity, to be computed.
                                SizedFilePart inputStreamBody = new SizedFilePart(new ByteArrayInputStream(data), contentType, filename, data.length);
                                mpe.addPart(name, inputStreamBody);
                                
                            } else if ("StringBody" == multi.getPartType(i)) {
                                
                                // String parts come from getPart(i), not from the indexed
                                // getPartValue used for stream parts.
                                String value = (String) multi.getPart(i);
                                
                                StringBody stringBody =
                                        new StringBody(value);
                                
                                mpe.addPart(name, stringBody);
                                
                            }
                            
                        }
                        
                    }
                    
                    post.setEntity(mpe);
                    
                } else if ("application/x-www-form-urlencoded" == request.getBodyType()) {
                    
                    FormRequest form = (FormRequest) request;
                    
                    HashMap<String, String> map = form.getParams();
                    
                    List<org.apache.http.NameValuePair> params = 
                            new ArrayList<org.apache.http.NameValuePair>();
                    
                    // Each map entry becomes one form field, in the map's iteration order, which
                    // HashMap does not fix.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                    
                        params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    
                    }
                    
                    post.setEntity(new UrlEncodedFormEntity(params));
                    
                }
                
                this.currentRequest = post;
                
            } else if ("PUT" == method) {
                
                // A PUT is sent without a body, whatever the request carries.
                this.currentRequest = new HttpPut(url);
                
            } else {
                
                throw new IllegalArgumentException(
                        "unsupported request method");
                
            }
            
            // Each header is added only when its value is non-empty, so a dispatcher built with
            // empty credentials sends no credential headers.
            if (userId.length() > 0) {
                
                this.currentRequest.addHeader("userId", this.userId);
                
            }
            
            if (authToken.length() > 0) {
                
                this.currentRequest.addHeader("AUTHORIZATION", authToken);
                
            }
            
            // The request's content type is sent as the Accept header, and it also decides below
            // whether the body is decoded into a String.
            if (responseType.length() > 0) {
                
                this.currentRequest.addHeader("ACCEPT", responseType);
                
            }
            
            HttpResponse response;
            
            try {
                
                response = this.httpClient.execute(this.currentRequest);
                
                // Cleared once a response has arrived, so a later shutdown does not abort an
                // exchange that has already finished.
                this.currentRequest = null;
                
                StatusLine statusLine = 
                        response.getStatusLine();
                
                if (null == statusLine) {
                    
                    throw new NoResponseException(method, url);
                    
                }
                
                int statusCode = statusLine.getStatusCode();
                
                // Only 200 through 299 count as success, because SC_MULTIPLE_CHOICES is 300. A 204
                // with no entity returns null, a 201 with a body returns its content, and a 404
                // goes to the else branch.
                if (HttpStatus.SC_OK <= statusCode && HttpStatus.SC_MULTIPLE_CHOICES > statusCode) {
                
                    // A response without a body (e.g. 204 after a delete) returns null.
                    if (null == response.getEntity()) {
                        
                        return null;
                        
                    }
                    
                    InputStream is = response.getEntity().getContent();
                    
                    // Only a text/json response type is read into a String; every other type
                    // returns the raw stream.
                    if ("text/json" == responseType) {
                        
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        
                        StringBuilder builder = new StringBuilder();
                        
                        String buffer;
                        
                        // readLine drops the line breaks, so a two-line body is joined with
                        // nothing between the lines; the reader decodes with the platform default
                        // charset.
                        while (null != (buffer = reader.readLine())) {
                            
                            builder.append(buffer);
                            
                        }
                        
                        return builder.toString();
                        
                    }
                    
                    // The caller receives the live response stream and reads it after this method
                    // has returned.
                    return is;
                    
                } else {
                    
                    // The body is consumed before the exception is thrown so that the client's
                    // connection is released for the next request.
                    response.getEntity().consumeContent();
                    
                    throw new StatusCodeException(method, url, statusCode);
                    
                }
                
            } catch (ClientProtocolException e) {
                
                // Protocol errors become InvalidResponseException, while unknown hosts and refused
                // connections become NoResponseException. Any other IOException, such as a read
                // timeout, propagates unchanged.
                throw  new InvalidResponseException(method, url);
                
            } catch (UnknownHostException e) {
                
                throw new NoResponseException(method, url);
                
            } catch (ConnectException e) {
                
                throw new NoResponseException(method, url);
                
            }
            
        }
        
    }
    
    /**
     * Not synchronized, so it can run while execute is blocked on the network. The closed flag
     * makes repeat calls do nothing.
     */
    @Override
    public void shutdown() {
        
        if (!this.closed) {
            
            this.closed = true;
            
            // An abort is attempted only on a request still in flight. An
            // UnsupportedOperationException from abort is ignored so that closing still goes
            // ahead.
            if (null != this.currentRequest &&
                !this.currentRequest.isAborted()) {
                
                try {
                    
                    this.currentRequest.abort();
                    
                } catch (UnsupportedOperationException e) { }
                
            }
            
            // Closes the client's connections; because closed stays true, this dispatcher cannot
            // be used again.
            httpClient.getConnectionManager().shutdown();
            
        }
        
    }
    
    /**
     * Applies to multipart POSTs built after this call. A null observer is rejected, so an
     * observer can be replaced once set but not removed.
     */
    @Override
    public void setProgressObserver(Observer obs, int tolerance) {
        
        if (null == obs) {
            
            throw new IllegalArgumentException(
                "observer is null");
            
        }
        
        // The tolerance is a percentage from 0 to 100 inclusive, the same range ProgressTracker
        // enforces when the upload starts.
        if (0 > tolerance || 100 < tolerance) {
            
            throw new IllegalArgumentException(
                "tolerance must be in the range of [0, 100]");
            
        }
        
        this.progressObserver = obs;
        this.progressTolerance = tolerance;
        
    }
    
    @Override
    public boolean isShutdown() {
        
        return this.closed;
        
    }
    
}
