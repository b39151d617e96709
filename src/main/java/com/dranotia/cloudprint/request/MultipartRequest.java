/*
 * POST request base that uses the multipart form-data content type and reads its parts by index.
 * The defaults report zero parts and throw IllegalArgumentException for any index, so a subclass
 * with parts overrides the count together with the value, name and content-type lookups.
 */
package com.dranotia.cloudprint.request;

public abstract class MultipartRequest extends PostRequest 
{
	protected MultipartRequest(String path)
	{
		super(path);
		
		this.contentType = MULTIPART_FORM_DATA;
	}
	
	public int getPartCount()
	{
		return 0;
	}
	
	public Object getPartValue(int index, int dispositionIndex)
	{
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	public String getPartName(int index)
	{
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	public String getPartContentType(int index)
	{
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	/**
	 * Shorthand for disposition 0 of a part. For UploadDocumentRequest's file part, that
	 * disposition is the stream.
	 */
	public Object getPart(int index)
	{
		return getPartValue(index, 0);
	}
	
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	/**
	 * Labels that match the httpmime body class names. getPartContentType returns these labels
	 * rather than MIME types.
	 */
	public static final String INPUT_STREAM_PART = "InputStreamBody";
	public static final String STRING_PART = "StringBody";
}
