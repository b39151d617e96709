package com.dranotia.google;

import com.dranotia.google.docs.DocsMock;
import com.dranotia.google.docs.DocsService;
import com.dranotia.google.docs.DocsUploader;
import com.dranotia.google.model.ProgressListener;
import com.dranotia.google.result.Result;
import com.dranotia.google.result.ResultHolder;
import com.dranotia.google.userinfo.UserInfoFetcher;
import com.dranotia.google.userinfo.UserInfoMock;
import com.dranotia.google.userinfo.UserInfoService;

/**
 * This is a singleton class used to handle the different choices that the
 * application can make when choosing a dispatch. This is useful to test the
 * application without a Google Account. Any GUI code should be allowed to fetch
 * the valid options and the application should be able to select the desired
 * one programmatically.
 * 
 * 
 */
public class GoogleDispatchManager {

	/**
	 * Mock interface for getting user information.
	 */
	public static final String USERINFO_MOCK_TYPE = "GOOGLEUSERINFODISPATCH_TYPE_MOCK";

	/**
	 * Google APIs Client Library 1.7.
	 */
	public static final String USERINFO_APICLIENT_TYPE = "GOOGLEUSERINFODISPATCH_TYPE_APISCLIENT17";

	/**
	 * Mock interface for uploading to Google Docs.
	 */
	public static final String DOCS_MOCK_TYPE = "GOOGLEDOCSDISPATCH_TYPE_MOCK";

	/**
	 * Google APIs Client Library 1.7/Data API 3.
	 */
	public static final String DOCS_APICLIENT_TYPE = "GOOGLEDOCSDISPATCH_TYPE_APISCLIENT17_DATAAPI3";

	/**
	 * Mock interface for using Cloud Print
	 */
	public static final String CLOUDPRINT_MOCK_TYPE = "GOOGLECLOUDPRINTDISPATCH_TYPE_MOCK";

	/**
	 * The singleton instance
	 */
	private static GoogleDispatchManager instance = null;

	/**
	 * Both real services are the defaults, so a Google account is needed unless a mock type is
	 * selected first.
	 */
	private String userInfoDispatchType = USERINFO_APICLIENT_TYPE;

	private String docsDispatchType = DOCS_APICLIENT_TYPE;

	/**
	 * Cloud Print has only a mock type. setCloudPrintDispatchType accepts nothing else.
	 */
	private String cloudPrintDispatchType = CLOUDPRINT_MOCK_TYPE;

	// Mock objects to return mock objects
	private UserInfoMock userInfoMock = new UserInfoMock();

	/**
	 * Each mock is a single shared instance, so values set on it are seen by every caller that
	 * gets the mock.
	 */
	private DocsMock docsMock = new DocsMock();

	private ResultHolder cloudPrintHolder = new ResultHolder();

	/**
	 * Gets the singleton instance
	 * 
	 * @return The singleton instance
	 */
	public static GoogleDispatchManager getInstance() {

		// Lazily created on first use. Every later call returns the same instance and the same
		// dispatch settings.
		if (instance == null) {
			instance = new GoogleDispatchManager();
		}

		return instance;
	}

	/**
	 * The protected constructor prevents any outside code from making new
	 * instances of this class.
	 */
	protected GoogleDispatchManager() {
	}

	/**
	 * Gets an interface for the user information dispatch type that was
	 * previously set.
	 * 
	 * @param applicationName
	 * @param oauthAccessToken
	 * @param rootUrl
	 * @param servicePath
	 * @param progressListener
	 * @return The user information service
	 */
	public UserInfoService getUserInfoService(String applicationName,
			String oauthAccessToken, String rootUrl, String servicePath,
			ProgressListener progressListener) {

		// The mock ignores all of the connection arguments and returns the shared userInfoMock.
		if (userInfoDispatchType.equals(USERINFO_MOCK_TYPE)) {
			return userInfoMock;
		} else if (userInfoDispatchType.equals(USERINFO_APICLIENT_TYPE)) {
			// With the real type, each call builds a new fetcher with its own client.
			return new UserInfoFetcher(applicationName, oauthAccessToken,
					rootUrl, servicePath, progressListener);
		} else {
			throw new IllegalArgumentException(
					"dispatchTypeGoogleUserInfo is invalid");
		}
	}

	/**
	 * Sets the user info dispatch type
	 * 
	 * @param type
	 *            The new type
	 */
	public void setUserInfoDispatchType(String type) {

		// type must not be null, because it is dereferenced before the comparison. An unknown
		// value throws and leaves the current type unchanged.
		if (type.equals(USERINFO_MOCK_TYPE)
				|| type.equals(USERINFO_APICLIENT_TYPE)) {
			userInfoDispatchType = type;
		} else {
			throw new IllegalArgumentException("type is invalid");
		}
	}

	/**
	 * Gets the mock interface for user information dispatch. Calling
	 * setUserInfo() on the returned instance will set the value of the object
	 * returned by getUserInfo().
	 * 
	 * @return The mock
	 */
	public UserInfoMock getUserInfoMock() {
		return userInfoMock;
	}

	/**
	 * Gets an interface for the docs dispatch type that was previously set.
	 * 
	 * @param applicationName
	 * @param oauthAccessToken
	 * @param rootUrl
	 * @param servicePath
	 * @param progressListener
	 * @return The docs service
	 */
	public DocsService getDocsService(String applicationName,
			String oauthAccessToken, String rootUrl, String servicePath,
			ProgressListener progressListener) {

		// As with user info, the mock is shared and the arguments are ignored. The real type
		// builds a new DocsUploader on every call.
		if (docsDispatchType.equals(DOCS_MOCK_TYPE)) {
			return docsMock;
		} else if (docsDispatchType.equals(DOCS_APICLIENT_TYPE)) {
			return new DocsUploader(applicationName, oauthAccessToken, rootUrl,
					servicePath, progressListener);
		} else {
			throw new IllegalArgumentException("dispatchTypeGoogleDocs is invalid");
		}
	}

	/**
	 * Sets the docs dispatch type
	 * 
	 * @param type
	 *            The new type
	 */
	public void setDocsDispatchType(String type) {

		// Only the two docs constants are accepted. Anything else throws and keeps the previous
		// type.
		if (type.equals(DOCS_MOCK_TYPE) || type.equals(DOCS_APICLIENT_TYPE)) {
			docsDispatchType = type;
		} else {
			throw new IllegalArgumentException("type is invalid");
		}
	}

	/**
	 * Gets the mock interface for docs dispatch. Calling setResponse() on the
	 * returned instance will set the value of the object returned by
	 * uploadMedia().
	 * 
	 * @return The mock
	 */
	public DocsMock getDocsMock() {
		return docsMock;
	}

	/**
	 * Gets an interface for the Cloud Print dispatch type that was previously
	 * set.
	 * 
	 * @param applicationName
	 * @param oauthAccessToken
	 * @param rootUrl
	 * @param servicePath
	 * @param progressListener
	 * @return The Cloud Print service
	 */
	public Result getCloudPrintService(String applicationName,
			String oauthAccessToken, String rootUrl, String servicePath,
			ProgressListener progressListener) {

		// This returns the shared holder. The parameters are unused because only the mock type
		// exists.
		if (cloudPrintDispatchType.equals(CLOUDPRINT_MOCK_TYPE)) {
			return cloudPrintHolder;
		} else {
			throw new IllegalArgumentException(
					"dispatchTypeGoogleCloudPrint is invalid");
		}
	}

	/**
	 * Sets the Cloud Print dispatch type
	 * 
	 * @param type
	 *            The new type
	 */
	public void setCloudPrintDispatchType(String type) {
		// Only CLOUDPRINT_MOCK_TYPE is accepted, so any other value throws.
		if (type.equals(CLOUDPRINT_MOCK_TYPE)) {
			cloudPrintDispatchType = type;
		} else {
			throw new IllegalArgumentException("type is invalid");
		}
	}

	/**
	 * Gets the mock dispatch for Cloud Print. Calling setValue() on the
	 * returned instance will set the value it holds.
	 * 
	 * @return The mock
	 */
	public ResultHolder getCloudPrintHolder() {
		return cloudPrintHolder;
	}
}
