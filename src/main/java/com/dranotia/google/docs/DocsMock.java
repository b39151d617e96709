package com.dranotia.google.docs;

import java.io.InputStream;

/**
 * A mock class that allows the results returned from method calls to be
 * controlled.
 * 
 * 
 */
public class DocsMock implements DocsService {

	/** The result to return from the mock calls */
	private Object response;

	/**
	 * Sets the response
	 * 
	 * @param response
	 *            The new response
	 */
	public void setResponse(Object response) {
		// This one value is returned by both uploadMedia and createEntry.
		this.response = response;
	}

	@Override
	public Object uploadMedia(InputStream stream,
			String mimeType,
			long contentLength,
			boolean convert) {
		// All arguments are ignored. The result is null until setResponse is called.
		return response;
	}

	@Override
	public Object createEntry(String entryUrl, String title) {
		return response;
	}
}
