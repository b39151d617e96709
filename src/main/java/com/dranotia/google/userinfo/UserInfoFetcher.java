package com.dranotia.google.userinfo;

import com.google.api.client.auth.oauth2.draft10.AccessProtectedResource;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.dranotia.google.model.NotifyingRequest;
import com.dranotia.google.model.ProgressListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Fetches user information using Google user info.
 *
 */
public class UserInfoFetcher implements UserInfoService {
	
	/** The user info URL */
	protected static final String USERINFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo/";
	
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
	
	/**
	 * Constructor
	 * 
	 * @param applicationName
	 * @param oauthAccessToken
	 * @param rootUrl
	 * @param servicePath 
	 * @param listener
	 */
	public UserInfoFetcher(String applicationName, String oauthAccessToken, 
            String rootUrl, String servicePath, ProgressListener listener) {

		// Each fetcher gets its own client for the token. The transport and JSON factory are
		// static and shared by all fetchers. rootUrl and servicePath go only to the client, while
		// the request uses the fixed USERINFO_URL.
		client = new NotifyingRequest(rootUrl, httpTransport, jsonFactory, applicationName, 
                oauthAccessToken, servicePath, listener);
		requestFactory = client.getTransport().createRequestFactory(client);
	}
	
	/**
	 * Gets User information 
	 * 
	 * @throws HttpResponseException
	 * @throws MalformedURLException
	 * @throws ProtocolException
	 */
	public HttpResponse fetchUserInfo()
			throws HttpResponseException, MalformedURLException, ProtocolException, IOException {
		
		// Every call sends a new request. Nothing is cached, unlike the DocsUploader upload URL.
		HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(USERINFO_URL));
		
		return request.execute();
	}
	
	@Override
	public Object getUserInfo()
			throws HttpResponseException, MalformedURLException, ProtocolException, IOException {
		
		// Delegates, so the interface returns the same response object as fetchUserInfo.
		return fetchUserInfo();
	}
}
