package com.dranotia.api.request;

/**
 * Base class for all multipart posts
 */
@Deprecated
public abstract class MultipartRequest extends PostRequest {
	
	// --- Data Members
	
	/**
	 * the multipart content type
	 */
	public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
	
	/**
	 * the input stream body type
	 */
	public static final String INPUT_STREAM_BODY = "InputStreamBody";
	
	/**
	 * the string body type
	 */
	public static final String STRING_BODY = "StringBody";

	// --- Functions
	
	/**
	 * constructor
	 * @param path the path
	 */
	protected MultipartRequest(String path) {
		// The content type stays at the base default. Only the body type marks this request as
		// multipart.
		super(path);
		// Defaults: zero parts, and every index is out of range. A subclass that adds parts must
		// override all four part methods together.
		this.setBodyType(MultipartRequest.MULTIPART_CONTENT_TYPE);
	}

	/**
	 * @return the number of parts
	 */
	public int getPartCount()
	{
		// return the part count
		return 0;
	}
	
	/**
	 * gets the value for a part by index and param
	 * @param index the index of the part
	 * @param param used to vary the value types
	 */
	public Object getPartValue(int index, int param)
	{
		// the index is out-of-range
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	/**
	 * gets the name for a part by index
	 * @param index the index of the part
	 */
	public String getPartName(int index)
	{
		// the index is out-of-range
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	/**
	 * gets the type for a part by index
	 * @param index the index of the part
	 */
	public String getPartType(int index)
	{
		// the index is out-of-range
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	/**
	 * gets the default value (param 0) for a part by index
	 * @param index the index of the part
	 */
	public Object getPart(int index) {
		// Param 0 is the main value of a part. For a stream part it is the InputStream itself.
		return getPartValue(index, 0);
	}

}
