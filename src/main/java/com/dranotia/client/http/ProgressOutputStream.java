/*
 * Passes every written byte straight to the wrapped stream and advances a ProgressTracker by the
 * same count, so the observer is notified as the total fills.
 */
package com.dranotia.client.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;

public class ProgressOutputStream extends FilterOutputStream {

	public ProgressOutputStream(final OutputStream os, final long total, final Observer obs, final int tolerance) {
		super(os);
		progress = new ProgressTracker(total, tolerance);
		progress.addObserver(obs);
	}

	@Override
	public void write(final int b) throws IOException {
		out.write(b);
		// With a total of 1000 and a tolerance of 10, a notification needs 110 bytes since the
		// last one, because 100*109/1000 is 10, which is not above 10. Writing past the total
		// throws IllegalArgumentException.
		progress.advance(1);
	}

	@Override
	public void write(final byte[] b) throws IOException {
		out.write(b);
		progress.advance(b.length);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		out.write(b, off, len);
		progress.advance(len);
	}

	private ProgressTracker progress;

}
