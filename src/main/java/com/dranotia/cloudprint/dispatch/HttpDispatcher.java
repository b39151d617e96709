/*
 * Sends REST requests over HTTP and returns either the body as text or the raw content stream. A
 * constructor fixes a base URL ending in /rest, stores the user and token, and builds an
 * HttpClient whose timeouts come from the ServiceDispatcher singleton; the shorter constructors
 * pass an empty user and token. execute appends the request's path, fills its {user} and {source}
 * placeholders and builds a DELETE, GET, PUT or multipart POST. It then adds the token and accept
 * headers and maps failures to dispatch exceptions. setSource and addProgressObserver change state
 * used by later execute calls, and shutdown aborts the in-flight request and blocks further calls.
 */
package com.dranotia.cloudprint.dispatch;

import com.dranotia.cloudprint.ServiceDispatcher;
import com.dranotia.cloudprint.request.MultipartRequest;
import com.dranotia.cloudprint.request.Request;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Observer;
import java.util.regex.Matcher;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpDispatcher implements DispatchTask {

    /**
     * The host/port constructor fills these templates; a non-empty tenantId is inserted as the
     * path segment before rest.
     */
    private static final String URL_TEMPLATE = "{protocol}://{hostname}:{port}/rest";
    private static final String COMPANY_URL_TEMPLATE = "{protocol}://{hostname}:{port}/{company}/rest";
    private static final String REST_SUFFIX = "/rest";
    private HttpClient httpClient;
    private boolean shutdown;
    /**
     * Holds the request currently running inside execute so that shutdown can abort it; it is
     * reset to null once execute returns.
     */
    private HttpUriRequest currentRequest;
    private String baseUrl;
    private String user;
    private String token;
    /**
     * Substituted for {source} in request paths; it starts as mobile, and setSource accepts only
     * email, print, web or mobile.
     */
    private String source;
    /**
     * The observer and its tolerance go to ProgressMultipartEntity for multipart POSTs; with no
     * observer a plain MultipartEntity is used.
     */
    private Observer observer;
    private int tolerance;

    /**
     * Delegates with an empty user and token, so {user} in paths becomes empty text and no
     * AUTHORIZATION header is sent.
     */
    public HttpDispatcher(String serverUrl){
        this(serverUrl, "", "");
    }

    public HttpDispatcher ( String hostname, int port, String tenantId){
        this(hostname, port, tenantId, "", "");
    }

    public HttpDispatcher ( String hostname, int port, String tenantId, String user, String token){
        if(hostname == null){
            throw new IllegalArgumentException("hostname is null");
        }
        if(user == null){
            throw new IllegalArgumentException("user is null");
        }
        if(token == null){
            throw new IllegalArgumentException("token is null");
        }
        if(hostname.length() == 0){
            throw new IllegalArgumentException("hostname is empty");
        }

        this.user = user;
        this.token = token;
        this.source = "mobile";

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ServiceDispatcher.getInstance().getConnectTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, ServiceDispatcher.getInstance().getSocketTimeout());
        this.httpClient = new DefaultHttpClient(httpParams);
        this.shutdown = false;
        this.currentRequest = null;
        this.observer = null;
        this.tolerance = 0;
        if(tenantId != null && tenantId.length() > 0){
            this.baseUrl = COMPANY_URL_TEMPLATE;
            this.baseUrl = this.baseUrl.replaceFirst("\\{company\\}", tenantId);
        } else {
            this.baseUrl = URL_TEMPLATE;
        }

        // Port 443 selects https, any other port plain http.
        this.baseUrl = this.baseUrl.replaceFirst("\\{protocol\\}", (DispatchConstants.HTTPS_PORT == port ? "https" : "http"));
        this.baseUrl = this.baseUrl.replaceFirst("\\{hostname\\}", hostname);
        this.baseUrl = this.baseUrl.replaceFirst("\\{port\\}", String.valueOf(port));
    }

    public HttpDispatcher ( String serviceUrl, String user, String token){

        if(serviceUrl == null){
            throw new IllegalArgumentException("homeServerUrl is null");
        }
        if(user == null){
            throw new IllegalArgumentException("user is null");
        }
        if(token == null){
            throw new IllegalArgumentException("token is null");
        }
        if(serviceUrl.length() == 0){
            throw new IllegalArgumentException("homeServerUrl is empty");
        }

        this.user = user;
        this.token = token;
        this.source = "mobile";

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, ServiceDispatcher.getInstance().getConnectTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, ServiceDispatcher.getInstance().getSocketTimeout());
        this.httpClient = new DefaultHttpClient(httpParams);
        this.shutdown = false;
        this.currentRequest = null;
        this.observer = null;
        this.tolerance = 0;

        this.baseUrl = serviceUrl + REST_SUFFIX;
    }

    // Returns the response body as a String for JSON requests, otherwise the raw content stream.
    @Override
    @SneakyThrows
    public Object execute(Request request){
        // @SneakyThrows lets the IOExceptions from buffering parts, executing the request and
        // reading the body escape without a throws clause.
        if(shutdown){
            throw new UnsupportedOperationException("shutdown() has already been called");
        }
        if(request == null){
            throw new IllegalArgumentException("request is null");
        }
        synchronized(this){
            String fullUrl = this.baseUrl + request.getFullPath();
            fullUrl = fullUrl.replaceFirst("\\{user\\}", Matcher.quoteReplacement(this.user));
            fullUrl = fullUrl.replaceFirst("\\{source\\}", this.source);
            String expectedContentType = request.getAccept();
            String method = request.getMethod();
            if("DELETE" == method){
                currentRequest = new HttpDelete(fullUrl);
            } else if("GET" == method){
                currentRequest = new HttpGet(fullUrl);
            } else if("POST" == method){
                // A POST always carries a multipart body; when an observer is registered, the
                // entity reports upload progress through it.
                HttpPost post = new HttpPost(fullUrl);
                if(("multipart/form-data" == request.getContentType())){
                    MultipartEntity entity;
                    if(observer == null){
                        entity = new MultipartEntity();
                    } else {
                        entity = new ProgressMultipartEntity(observer, tolerance);
                    }
                    MultipartRequest mpRequest = (MultipartRequest)request;
                    // Parts are skipped without error when their name is null, their value is
                    // null, or their content type is neither InputStreamBody nor StringBody. For a
                    // stream part, value 0 is the stream and value 1 is the filename.
                    for(int i = 0, partsSize = mpRequest.getPartCount(); i < partsSize; i++){
                        String name = mpRequest.getPartName(i);
                        if(name != null){
                            if("InputStreamBody" == mpRequest.getPartContentType(i)){
                                InputStream inputStream = (InputStream)mpRequest.getPartValue(i, 0);
                                String inputFilename = (String)mpRequest.getPartValue(i, 1);
                                if(inputStream != null && inputFilename != null){
                                    // Read whole first: available() may report less than the stream's full length.
                                    byte[] data = EntityUtils.toByteArray(new InputStreamEntity(inputStream, -1));
                                    // The whole stream is held in memory: length -1 tells
                                    // InputStreamEntity the size is unknown, and data.length then
                                    // gives the part its exact size.
                                    SizedInputStreamBody isb = new SizedInputStreamBody(new ByteArrayInputStream(data), inputFilename, data.length);
                                    entity.addPart(name, isb);
                                }
                            } else if("StringBody" == mpRequest.getPartContentType(i)){
                                String string = (String)mpRequest.getPart(i);
                                if(string != null){
                                    StringBody sb = new StringBody(string);
                                    entity.addPart(name, sb);
                                }
                            }
                        }
                    }
                    post.setEntity(entity);
                } else {
                    throw new UnsupportedOperationException("multipart POST is the only supported content type for the POST verb");
                }
                currentRequest = post;
            } else if("PUT" == method){
                currentRequest = new HttpPut(fullUrl);
            } else {
                throw new IllegalArgumentException("unsupported request method");
            }
            // With an empty token, as from the shorter constructors, no AUTHORIZATION header is
            // sent, and a non-empty token is sent as the raw header value. An empty accept value
            // sends no ACCEPT header.
            if(this.token.length() > 0){
                this.currentRequest.addHeader("AUTHORIZATION", this.token);
            }
            if(expectedContentType.length() > 0){
                this.currentRequest.addHeader("ACCEPT", expectedContentType);
            }
            try{
                HttpResponse httpResponse = this.httpClient.execute(this.currentRequest);
                this.currentRequest = null;
                StatusLine statusLine = httpResponse.getStatusLine();
                if(statusLine == null){
                    throw new NoResponseDispatchException(method, fullUrl);
                }
                int statusCode = statusLine.getStatusCode();
                // Any code other than 200, including other 2xx codes, becomes
                // StatusCodeDispatchException once the body has been consumed to free the
                // connection.
                if(HttpStatus.SC_OK != statusCode){
                    // A response without a body (e.g. 204) has no entity to consume.
                    if(httpResponse.getEntity() != null){
                        httpResponse.getEntity().consumeContent();
                    }
                    throw new StatusCodeDispatchException(method, fullUrl, statusCode);
                }
                InputStream in = httpResponse.getEntity().getContent();
                // For a non-JSON accept type, the open content stream is returned unread; the
                // caller then owns it and must read or close it to release the connection.
                if("application/json" != expectedContentType) return in;
                // JSON bodies are decoded with the platform default charset, and readLine strips
                // the line terminators before the lines are joined.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null){
                    sb.append(line);
                }
                return sb.toString();
            } catch(ClientProtocolException e){
                // Protocol errors map to InvalidResponseDispatchException and unknown or
                // unreachable hosts to NoResponseDispatchException; other IOExceptions propagate
                // unchanged.
                throw new InvalidResponseDispatchException(method, fullUrl);
            } catch(UnknownHostException e){
                throw new NoResponseDispatchException(method, fullUrl);
            } catch(ConnectException e){
                throw new NoResponseDispatchException(method, fullUrl);
            }
        }
    }

    @Override
    public void shutdown(){
        // Acts only once. It is unsynchronized, so another thread can abort a request that is
        // blocked in execute. An UnsupportedOperationException from abort is ignored so the
        // connection manager still shuts down.
        if(!this.shutdown){
            this.shutdown = true;
            if(this.currentRequest != null && !this.currentRequest.isAborted()){
                try{
                    this.currentRequest.abort();
                } catch(UnsupportedOperationException e){
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void setSource(String newSource){
        // The equals calls are made on the literals, so a null newSource fails all four checks and
        // throws IllegalArgumentException rather than NullPointerException.
        if(!"email".equals(newSource) && !"print".equals(newSource) && !"web".equals(newSource) && !"mobile".equals(newSource)){
            throw new IllegalArgumentException("invalid source");
        }
        this.source = newSource;
    }

    @Override
    public void addProgressObserver(Observer observer, int tolerance){
        // Only one observer is kept, and a later call replaces it. The tolerance, limited to 0
        // through 100 inclusive, is passed to ProgressMultipartEntity unchanged and affects only
        // multipart POSTs built afterwards.
        if(observer == null){
            throw new IllegalArgumentException("observer is null");
        }
        if((tolerance < 0) || (100 < tolerance)){
            throw new IllegalArgumentException("tolerance must be in the range of [0, 100]");
        }
        this.observer = observer;
        this.tolerance = tolerance;
    }

    @Override
    public boolean isShutdown(){
        return this.shutdown;
    }

}
