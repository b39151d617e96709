/*
 * Turns each BaseRequest into an Apache HttpClient request. It builds the URI from the server URL,
 * "/rest" and the request path, fills in the user and source, picks the HTTP method and attaches a
 * multipart or form body for POST. On success it returns the response body as a stream, or as a
 * single string when JSON is accepted. execute holds the instance lock, so requests run one at a
 * time, and it records the request in flight so an unlocked shutdown can abort it. After shutdown
 * the client's connections are closed and execute refuses further requests.
 */
package com.dranotia.print.transport;

import com.dranotia.client.LspConfig;
import com.dranotia.client.http.InvalidResponseException;
import com.dranotia.client.http.NoResponseException;
import com.dranotia.client.http.ProgressMultipartEntity;
import com.dranotia.client.http.SizedFilePart;
import com.dranotia.print.request.BaseRequest;
import com.dranotia.print.request.FormUrlEncodedRequest;
import com.dranotia.print.request.MultipartRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Matcher;

import lombok.SneakyThrows;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.NameValuePair;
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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/*
 * Executes requests against the REST service over HTTP.
 */
public class HttpRequestTransport implements RequestTransport {

	private static final String REST_PATH = "/rest";
	
	private HttpClient httpClient;
	private boolean shutdown;
	/**
	 * Holds the request being executed so shutdown, called from another thread, can abort it;
	 * execute clears it once a response arrives.
	 */
	private HttpUriRequest currentRequest;
	private String userName;
	private String serverUrl;
	private String authToken;
	private String source;
	private Observer observer;
	/**
	 * Upload progress granularity passed to ProgressMultipartEntity; setObserver keeps it between
	 * 0 and 100.
	 */
	private int tolerance;
	
	public HttpRequestTransport(String serverUrl) {
		// With an empty user and token no AUTHORIZATION header is sent, and {user} in a path is
		// replaced by an empty string.
		this(serverUrl, "", "");
	}
	
	public HttpRequestTransport(String serverUrl, String userName, String authToken) {
		
		if (serverUrl == null) {
			throw new IllegalArgumentException("homeServerUrl is null");
		}
		if (userName == null) {
			throw new IllegalArgumentException("user is null");
		}
		if (authToken == null) {
			throw new IllegalArgumentException("token is null");
		}
        // Checked after the null checks, since calling length() on a null URL would throw
        // NullPointerException instead.
        if (serverUrl.length() == 0) {
            throw new IllegalArgumentException("homeServerUrl is empty");
        }
		
		this.userName = userName;
		this.authToken = authToken;
		// Requests use the mobile source until setSource picks another allowed value.
		source = ServiceConstants.SOURCE_MOBILE;
		
		HttpParams params = new BasicHttpParams();
		// The timeouts are copied into the params when the object is built, so later changes to
		// LspConfig do not affect this client.
		HttpConnectionParams.setConnectionTimeout(params, LspConfig.getInstance().getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, LspConfig.getInstance().getSocketTimeout());
		
		httpClient = new DefaultHttpClient(params);
		shutdown = false;
		currentRequest = null;
		observer = null;
		tolerance = 0;
		
		this.serverUrl = serverUrl + REST_PATH;
	}

	@Override
	@SneakyThrows
	public Object execute(BaseRequest request) {
		
		// Checked before taking the lock, so a request after shutdown fails at once with
		// UnsupportedOperationException.
		if (shutdown) {
			throw new UnsupportedOperationException("shutdown() has already been called");
		}		
		if (request == null) {
			throw new IllegalArgumentException("request is null");
		}

		// shutdown does not take this lock, so it can run while another thread is blocked inside
		// httpClient.execute below.
		synchronized (this) {
			String uri = serverUrl + request.getFullPath();
			// quoteReplacement is needed because replaceFirst treats "$" and "\" in a replacement
			// as group references; source needs none, since setSource admits only the fixed
			// constants. Only the first occurrence of each placeholder is replaced.
			uri = uri.replaceFirst("\\{user\\}", Matcher.quoteReplacement(userName));
			uri = uri.replaceFirst("\\{source\\}", source);		
			String accept = request.getAccept();

			Object response = null;
			
			String method = request.getMethod();
			if (HttpDelete.METHOD_NAME == method) {
				currentRequest = new HttpDelete(uri);
			} else if (HttpGet.METHOD_NAME == method) {
				currentRequest = new HttpGet(uri);
			} else if (HttpPost.METHOD_NAME == method) {
				HttpPost post = new HttpPost(uri);
				// A POST body other than the two types handled here is sent without an entity.
				if ("multipart/form-data" == request.getBody()) {
					MultipartEntity entity = null;
					if (null == observer) {
						entity = new MultipartEntity();
					} else {
						// Wraps the upload so the observer set by setObserver gets progress
						// reports at the chosen tolerance.
						entity = new ProgressMultipartEntity(observer, tolerance);
					}
					// A request whose body is multipart/form-data must be a MultipartRequest; any
					// other type fails this cast with ClassCastException.
					MultipartRequest multipart = (MultipartRequest)request;
					int partCount = multipart.getPartCount();				
					for (int i = 0; i < partCount; ++i) {
						String partName = multipart.getPartName(i);
						// Parts with a null name, or with null content or file name, are skipped
						// without error.
						if (partName != null) {
							if ("InputStreamBody" == multipart.getPartBodyType(i)) {
								// Index 0 of an InputStreamBody part is the content stream, and
								// index 1 is the file name used for the upload.
								InputStream content = (InputStream)multipart.getPart(i, 0);
								String fileName = (String)multipart.getPart(i, 1);
								if (content != null && fileName != null) {
									// The stream is read whole first, so the part size is its full
									// length (content.available() may report only what is buffered).
									byte[] data = EntityUtils.toByteArray(new InputStreamEntity(content, -1));
									// The whole file is held in memory as a byte array for the
									// duration of the upload.
									SizedFilePart part = new SizedFilePart(new ByteArrayInputStream(data), fileName, data.length);
									entity.addPart(partName, part);
								}
							} else if ("StringBody" == multipart.getPartBodyType(i)) {
								String body = (String)multipart.getPart(i);
								if (body != null) {
									StringBody part = new StringBody(body);
									entity.addPart(partName, part);
								}
							}																
						}
					}
					
					post.setEntity(entity);
				} else if ("application/x-www-form-urlencoded" == request.getBody()) {
					HashMap<String, String> fields = ((FormUrlEncodedRequest)request).getFields();
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					// Field order in the encoded body follows HashMap iteration, not the order in
					// which fields were added.
					Set<Entry<String, String>> entries = fields.entrySet();
					for (Iterator<Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
						Entry<String, String> entry = iterator.next();
						formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					// UrlEncodedFormEntity percent-encodes each name and value, so callers pass
					// them unencoded.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams);
					post.setEntity(entity);
				}
				
				currentRequest = post;
			} else if (HttpPut.METHOD_NAME == method) {
				// PUT, like GET and DELETE, is sent without a body.
				currentRequest = new HttpPut(uri);
			} else {
				throw new IllegalArgumentException("unsupported request method");
			}
			
			if (authToken.length() > 0) {
				// The token is sent as the whole header value, with no scheme prefix.
				currentRequest.addHeader("AUTHORIZATION", authToken);
			}
			
			if (accept.length() > 0) {
				currentRequest.addHeader("ACCEPT", accept);
			} 
			
			try {
				
				HttpResponse httpResponse = httpClient.execute(currentRequest);
				// Cleared as soon as a response arrives, so a later shutdown does not try to abort
				// a request that has already completed.
				currentRequest = null;
				
				StatusLine status = httpResponse.getStatusLine();
				if (status == null) {
					throw new NoResponseException(method, uri);
				}
				
				int code = status.getStatusCode();
				// Success means 200 to 299: a 204 returns normally, while a 302 or 404 goes to the
				// error branch.
				if (HttpStatus.SC_OK <= code && HttpStatus.SC_MULTIPLE_CHOICES > code) {
					// A response without a body (e.g. 204 after a delete) returns null.
					if (httpResponse.getEntity() == null) {
						return null;
					}
					// For any accept type other than JSON, the caller receives this open content
					// stream.
					response = httpResponse.getEntity().getContent();
					
					// converts the response into a string if the accepted type is application/json
					if ("application/json" == accept) {
						
						// InputStreamReader decodes with the platform default charset, and
						// readLine drops line breaks, so a body of "{\n}" is returned as "{}".
						BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)response));
						StringBuilder stringBuilder = new StringBuilder();
						String line;
						
						while((line = reader.readLine()) != null) {
							stringBuilder.append(line);
						}
						
						response = stringBuilder.toString();
					}
					
					return response;
					
				} else {
					System.out.println(code);
					// Reads out the error body before throwing, so HttpClient can release the
					// connection for reuse.
					httpResponse.getEntity().consumeContent();
					throw new ErrorResponseException(method, uri, code);
				}
				
			} catch (ClientProtocolException e) {
				// A protocol error becomes InvalidResponseException, while an unknown host or
				// refused connection becomes NoResponseException. Other IOExceptions, such as
				// timeouts, propagate unchanged through @SneakyThrows.
				throw new InvalidResponseException(method, uri);
				
			} catch (UnknownHostException e) {
				throw new NoResponseException(method, uri);
				
			} catch (ConnectException e) {
				throw new NoResponseException(method, uri);
				
			}
		}
	}	
	
	@Override
	public void shutdown() {
		
		// A second call does nothing, and isShutdown stays true from the first call on.
		if (!shutdown) {
			
			shutdown = true;
			
			if (currentRequest != null) {
				if (!currentRequest.isAborted()) {
					try {
						// Aborting unblocks the thread waiting in execute, which then ends with an
						// exception instead of a response.
						currentRequest.abort();
					} catch (UnsupportedOperationException e) {}
				}
			}
			
			// Closes every connection of the client; because the shutdown flag is set, later
			// execute calls are refused before they reach it.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	@Override
	public boolean isShutdown() {
		return shutdown;
	}
	
	@Override
	public void setSource(String value) {
		
		// Only the ServiceConstants source values are accepted. Any other value throws and
		// leaves the current source unchanged.
		if (
			ServiceConstants.SOURCE_EMAIL.equals(value) ||
			ServiceConstants.SOURCE_MOBILE.equals(value) ||
			ServiceConstants.SOURCE_PRINT.equals(value) ||
			ServiceConstants.SOURCE_WEB.equals(value) ) {
			
			source = value;
		} else {
			throw new IllegalArgumentException("invalid source");
		}
	}
	
	@Override
	public void setObserver(Observer observer, int tolerance) {
		
		// Null is rejected, so once an observer is set every later multipart POST reports progress
		// to one.
		if (observer == null) {
			throw new IllegalArgumentException("observer is null");
		}
		// Both ends are inclusive: 0 and 100 are accepted, while -1 and 101 throw and leave the
		// previous values in place.
		if (tolerance < 0 || tolerance > 100) {
			throw new IllegalArgumentException("tolerance must be in the range of [0, 100]");
		}
		
		this.observer = observer;
		this.tolerance = tolerance;
	}
}
