package com.dranotia.google.docs;

import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Interface to represent the Google docs service.
 * 
 * 
 */
public interface DocsService {

	/**
	 * Converts the given data to a new google doc.
	 * 
	 * @param stream
	 *            The data of the file to convert
	 * @param mimeType
	 *            The mime-type of the incoming data
	 * @param contentLength
	 *            The content length of the incoming data
	 * @param convert
	 *            True if the doc should be a google doc, false if it should be
	 *            the original file type. For instance, if uploading a PDF and
	 *            set to false, the file will remain a PDF.
	 * @return The result of the request. This should be stored off and used
	 *         later to add/update attributes.
	 * @throws IOException
	 */
	public Object uploadMedia(InputStream stream, String mimeType,
			long contentLength, boolean convert) throws IOException;

	/**
	 * Adds an entry
	 * 
	 * @param entryUrl
	 *            The URL for the entry
	 * @param title
	 *            The title of the entry
	 * @return The result of the request. This should be stored off and used
	 *         later to add/update attributes.
	 * @throws HttpResponseException
	 *             if there is a problem
	 * @throws UnsupportedEncodingException 
	 *             if there is a problem
	 * @throws MalformedURLException 
	 *             if there is a problem
	 * @throws ProtocolException 
	 *             if there is a problem
	 */
	public Object createEntry(String entryUrl, String title)
			throws HttpResponseException, UnsupportedEncodingException, MalformedURLException, ProtocolException, IOException;
}
