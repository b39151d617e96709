/*
 * Multipart POST that uploads one document stream together with its metadata as nine indexed form
 * parts. For each index from 0 to getPartCount() - 1, the name, content-type and value lookups
 * describe one part. Index 0 is the file part, whose value depends on the disposition index, and
 * indexes 1 to 8 are string parts read from the DocumentMetadata. The metadata object is held by
 * reference, so its values are read when a part is asked for, not when the request is built.
 */
package com.dranotia.cloudprint.request;

import java.io.InputStream;

/***
 * Class consolidates request properties used to upload a document to Cloud Print.
 */
public class UploadDocumentRequest extends MultipartRequest 
{	
	public UploadDocumentRequest(InputStream stream, DocumentMetadata documentMetadata)
	{
		super(DOCUMENTS_PATH);
		
		// The checks run in the order stream, metadata, file name. A call with both a null stream
		// and null metadata therefore reports the stream.
		if (null == stream) 
		{
			throw new IllegalArgumentException("stream is null");
		}

		if (null == documentMetadata) 
		{
			throw new IllegalArgumentException("documentMetadata is null");
		}

		// An empty string is tested rather than null because DocumentMetadata starts the file name
		// empty and setFileName throws on null.
		if (0 == documentMetadata.getFileName().length()) 
		{
			throw new IllegalArgumentException("documentMetadata.filename is null");
		}

		// The stream is only stored here; it is neither read nor closed.
		this.stream = stream;
		this.metadata = documentMetadata;
		this.query = "source={source}";
	}
	
	/***
	 * Returns count of document metadata properties.
	 */
	@Override
	public int getPartCount()
	{
		// Nine parts, matching indexes DOCUMENT_PROPERTY_FILE (0) through
		// DOCUMENT_PROPERTY_PRIORITY (8).
		return NUM_DOCUMENT_PROPERTIES;
	}
	
	/***
	 * Returns value of document metadata property associated with index.
	 * @param index associated with property.
	 * @param dispositionIndex selects the stream, file name or title of the file part.
	 */
	@Override
	public Object getPartValue(int index, int dispositionIndex)
	{
		switch (index)
		{
		case DOCUMENT_PROPERTY_FILE:
			// Any disposition other than 0 or 1, for example 2 or -1, falls through to the title.
			switch (dispositionIndex)
			{
			case DISPOSITION_FILE:
				return stream;
			case DISPOSITION_FILENAME:
				return metadata.getFileName();
			default:
				return metadata.getTitle();
			} 
		case DOCUMENT_PROPERTY_TITLE:
			// The title is returned both as its own part and as the file part's fallback
			// disposition.
			return metadata.getTitle();
		case DOCUMENT_PROPERTY_DESCRIPTION:
			return metadata.getDescription();
		case DOCUMENT_PROPERTY_EMAIL:
			return metadata.getEmail();
		case DOCUMENT_PROPERTY_DUPLEX:
			return metadata.getDuplex();
		case DOCUMENT_PROPERTY_COLOR:
			// Non-text values become strings here, matching the STRING_PART tag that
			// getPartContentType gives these indexes. For example, 3 copies gives the text 3.
			return String.valueOf(metadata.getColorEnabled());
		case DOCUMENT_PROPERTY_NUP:
			return String.valueOf(metadata.getNUp());
		case DOCUMENT_PROPERTY_COPIES:
			return String.valueOf(metadata.getCopies());
		case DOCUMENT_PROPERTY_PRIORITY:
			return String.valueOf(metadata.getPriority());
		default:
			// Out-of-range indexes, for example 9 or -1, throw just as the base class does.
			throw new IllegalArgumentException("index is out-of-range");
		}
	}
	
	/***
	 * Returns name of document metadata property associated with index.
	 * @param index associated with property.
	 */
	@Override
	public String getPartName(int index)
	{
		// These names match the keys UpdateDocumentMetadataRequest puts in its query, with file
		// added for the stream. nUp keeps its mixed case.
		String result = null;
		
		switch (index)
		{
		case DOCUMENT_PROPERTY_FILE:
			result = "file";
			break;
		case DOCUMENT_PROPERTY_TITLE:
			result = "title";
			break;
		case DOCUMENT_PROPERTY_DESCRIPTION:
			result = "description";
			break;
		case DOCUMENT_PROPERTY_EMAIL:
			result = "email";
			break;
		case DOCUMENT_PROPERTY_DUPLEX:
			result = "duplex";
			break;
		case DOCUMENT_PROPERTY_COLOR:
			result = "color";
			break;
		case DOCUMENT_PROPERTY_NUP:
			result = "nUp";
			break;
		case DOCUMENT_PROPERTY_COPIES:
			result = "copies";
			break;
		case DOCUMENT_PROPERTY_PRIORITY:
			result = "priority";
			break;
		default:
			throw new IllegalArgumentException("index is out-of-range");
		}
		
		return result;
	}
	
	/**
	 * Returns metadata property content type associated with index.
	 * @param index associated with property.
	 */
	@Override
	public String getPartContentType(int index)
	{
		String result = null;
		
		switch (index)
		{
		// Only index 0 is a stream part; all eight metadata indexes are string parts.
		case DOCUMENT_PROPERTY_FILE:
			result = INPUT_STREAM_PART;
			break;
		case DOCUMENT_PROPERTY_TITLE:
		case DOCUMENT_PROPERTY_DESCRIPTION:
		case DOCUMENT_PROPERTY_EMAIL:
		case DOCUMENT_PROPERTY_DUPLEX:
		case DOCUMENT_PROPERTY_COLOR:
		case DOCUMENT_PROPERTY_NUP:
		case DOCUMENT_PROPERTY_COPIES:
		case DOCUMENT_PROPERTY_PRIORITY:
			result = STRING_PART;
			break;
		default:
			throw new IllegalArgumentException("index is out-of-range");
		}
		
		return result;
	}
	
	public InputStream getStream()
	{
		return stream;
	}
	
	public DocumentMetadata getMetadata()
	{
		return metadata;
	}
	
	private InputStream stream;
	private DocumentMetadata metadata;
	
	private static final String DOCUMENTS_PATH = "/users/{user}/printdocs";
	/**
	 * These indexes must stay in step with NUM_DOCUMENT_PROPERTIES and the three switch
	 * statements, each of which throws for any index it lacks.
	 */
	public static final int DOCUMENT_PROPERTY_FILE = 0;
	public static final int DOCUMENT_PROPERTY_TITLE = 1;
	public static final int DOCUMENT_PROPERTY_DESCRIPTION = 2;
	public static final int DOCUMENT_PROPERTY_EMAIL = 3;
	public static final int DOCUMENT_PROPERTY_DUPLEX = 4;
	public static final int DOCUMENT_PROPERTY_COLOR = 5;
	public static final int DOCUMENT_PROPERTY_NUP = 6;
	public static final int DOCUMENT_PROPERTY_COPIES = 7;
	public static final int DOCUMENT_PROPERTY_PRIORITY = 8;
	public static final int NUM_DOCUMENT_PROPERTIES = 9;
	/**
	 * Disposition indexes apply to the file part only; the metadata parts ignore the disposition.
	 */
	public static final int DISPOSITION_FILE = 0;
	public static final int DISPOSITION_FILENAME = 1;
}
