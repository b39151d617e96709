/*
 * Multipart entity that reports upload progress. writeTo wraps the target stream so that each byte
 * written advances a tracker, and that tracker notifies the given observer.
 */
package com.dranotia.cloudprint.dispatch;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity
{
	public ProgressMultipartEntity(final Observer observer, final int tolerance)
	{
		this.observer = observer;
		this.tolerance = tolerance;
	}

	@Override
	public void writeTo(OutputStream stream) throws IOException
	{
		// The total is this entity's content length, so it must be positive, because
		// ProgressTracker throws for a total of zero or less.
		super.writeTo(new ProgressOutputStream(stream, getContentLength(), observer, tolerance));
	}

	private Observer observer;
	private int tolerance;
}
