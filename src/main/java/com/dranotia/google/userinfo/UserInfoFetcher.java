package com.dranotia.google.userinfo;

import com.google.a.a.c.k;
import com.google.a.a.c.q;
import com.google.a.a.c.r;
import com.google.a.a.c.t;
import com.google.a.a.c.u;
import com.google.a.a.c.w;
import com.google.a.a.d.e;
import com.dranotia.google.model.NotifyingRequest;
import com.dranotia.google.model.ProgressListener;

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
    protected static final w httpTransport = new com.google.a.a.c.a.c();

    /** This is shared across threads also. */
    protected static final e jsonFactory = new com.google.a.a.d.b.a();

    /** The service client */ 
    protected final com.google.a.a.a.c.a.a client;

    /** The request factory */
    protected final r requestFactory;
	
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
		requestFactory = client.c().a(client);
	}
	
	/**
	 * Gets User information 
	 * 
	 * @throws u
	 * @throws MalformedURLException
	 * @throws ProtocolException
	 */
	public t fetchUserInfo()
			throws u, MalformedURLException, ProtocolException {
		
		// Every call sends a new request. Nothing is cached, unlike the DocsUploader upload URL.
		q request = requestFactory.b(new k(USERINFO_URL));
		
		return request.s();
	}
	
	@Override
	public Object getUserInfo()
			throws u, MalformedURLException, ProtocolException {
		
		// Delegates, so the interface returns the same response object as fetchUserInfo.
		return fetchUserInfo();
	}
}
