/*
 * PUT request that sends a document's editable metadata as URL-encoded query pairs: title,
 * description, email, duplex, color, nUp, copies and priority, in that order. The document id goes
 * into the path. jobId, file name, page count, file size, user name and source are not sent.
 */
package com.dranotia.cloudprint.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateDocumentMetadataRequest extends PutRequest
{	
	/**
	 * UnsupportedEncodingException can arise only if UTF-8 is missing, and every Java platform
	 * must support it.
	 */
	public UpdateDocumentMetadataRequest(String documentId, DocumentMetadata documentMetadata) throws UnsupportedEncodingException
	{
		super(METADATA_PATH.replaceFirst("\\{documentId\\}", documentId));
		
		// A null documentId already throws NullPointerException inside replaceFirst in the super
		// call, before this check runs.
		if (null == documentMetadata) 
		{
			throw new IllegalArgumentException("documentMetadata is null");
		}

		String result = "";
		
		// Encoding turns spaces into plus signs and reserved characters into percent escapes. For
		// example, the title My Doc & Co becomes title=My+Doc+%26+Co.
		result = result + (result.length() > 0 ? "&" : "") + "title=" + URLEncoder.encode(documentMetadata.getTitle(), "UTF-8");
		result = result + (result.length() > 0 ? "&" : "") + "description=" + URLEncoder.encode(documentMetadata.getDescription(), "UTF-8");
		result = result + (result.length() > 0 ? "&" : "") + "email=" + URLEncoder.encode(documentMetadata.getEmail(), "UTF-8");
		result = result + (result.length() > 0 ? "&" : "") + "duplex=" + URLEncoder.encode(documentMetadata.getDuplex(), "UTF-8");
		// Color is sent as true or false and numbers as decimal text. For example, the defaults
		// give color=true&nUp=1&copies=1&priority=0.
		result = result + (result.length() > 0 ? "&" : "") + "color=" + URLEncoder.encode(String.valueOf(documentMetadata.getColorEnabled()), "UTF-8");
		result = result + (result.length() > 0 ? "&" : "") + "nUp=" + URLEncoder.encode(String.valueOf(documentMetadata.getNUp()), "UTF-8");
		result = result + (result.length() > 0 ? "&" : "") + "copies=" + URLEncoder.encode(String.valueOf(documentMetadata.getCopies()), "UTF-8");
		result = result + (result.length() > 0 ? "&" : "") + "priority=" + URLEncoder.encode(String.valueOf(documentMetadata.getPriority()), "UTF-8");
		
		this.query = result;
	}
		
	private static final String METADATA_PATH = "/users/{user}/printdocs/{documentId}/metadata";
}
