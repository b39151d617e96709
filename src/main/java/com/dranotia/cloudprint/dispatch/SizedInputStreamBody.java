/*
 * Input stream body that reports a content length given by the caller instead of the inherited
 * value. This lets a multipart entity state a positive total length for a stream part.
 */
package com.dranotia.cloudprint.dispatch;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class SizedInputStreamBody extends InputStreamBody {	
	public SizedInputStreamBody(final InputStream is, final String fileName, final long contentLength)
	{
		super(is, fileName);
		
		this.contentLength = contentLength;
	}
	
	public SizedInputStreamBody(final InputStream is, final String mimeType, final String fileName, final long contentLength)
	{
		super(is, mimeType, fileName);
		
		this.contentLength = contentLength;
	}
	
	@Override
	public long getContentLength()
	{
		// The value is returned exactly as given and is never compared with the bytes the stream
		// actually holds.
		return contentLength;
	}
	
	private long contentLength;
}
