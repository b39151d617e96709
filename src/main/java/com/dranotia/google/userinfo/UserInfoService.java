package com.dranotia.google.userinfo;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Interface to represent the Google user info service.
 * 
 * 
 */
public interface UserInfoService {

	/**
	 * Gets the user information.
	 * 
	 * @return The result of the request. This should be stored off and used
	 *         later to add/update attributes.
	 * @throws HttpResponseException if there are errors with the dispatching
	 * @throws MalformedURLException if the URL is incorrect
	 * @throws ProtocolException if there are errors with the protocol
	 */
	public Object getUserInfo() throws HttpResponseException, MalformedURLException, ProtocolException, IOException;
}
