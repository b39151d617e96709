/*
 * A multipart entity that counts the bytes it writes and notifies an observer as the upload
 * progresses.
 */
package com.dranotia.client.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	
	public ProgressMultipartEntity(final Observer obs, final int tolerance) {
		
		this.observer = obs;
		this.tolerance = tolerance;
		
	}

	@Override
	public void writeTo(final OutputStream os) throws IOException {
		
		// A new tracker is created on each write, with getContentLength() as its total. An unknown
		// length of -1 fails in ProgressTracker, which requires a total above zero.
		super.writeTo(new ProgressOutputStream(os, this.getContentLength(), observer, this.tolerance));
		
	}
	
	/** observer to track progress */
	private final Observer observer;
	/** tolerance to use for progress tracking */
	private int tolerance;
	
}
