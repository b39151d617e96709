package com.dranotia.client.http;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * The Class SizedFilePart.
 * 
 * An input stream body that reports the length given at construction.
 */
public class SizedFilePart extends InputStreamBody {
    
	/** The length. */
	private long length;
    
    /**
     * Instantiates a new sized file part.
     *
     * @param is the is
     * @param fileName the file name
     * @param length the length
     */
    public SizedFilePart(InputStream is, String fileName, long length) {
		super(is, fileName);
		// The length is stored as given and never compared with what the stream actually yields,
		// so a wrong value is reported unchanged.
		this.length = length;
	}

	/**
	 * Instantiates a new sized file part.
	 *
	 * @param is the is
	 * @param mimeType the mime type
	 * @param fileName the file name
	 * @param length the length
	 */
	public SizedFilePart(InputStream is, String mimeType, String fileName, long length) {
		super(is, mimeType, fileName);
		this.length = length;
	}

	/**
	 * Returns the length given at construction.
	 */
	@Override
	public long getContentLength() {
		return this.length;
	}
    
}
