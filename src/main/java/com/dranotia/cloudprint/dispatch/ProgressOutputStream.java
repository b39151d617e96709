/*
 * Output stream filter that passes each write to the wrapped stream and then advances a
 * ProgressTracker by the number of bytes written. Observers therefore see progress only after the
 * underlying write returns.
 */
package com.dranotia.cloudprint.dispatch;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;

public class ProgressOutputStream extends FilterOutputStream 
{
	public ProgressOutputStream(OutputStream stream, long total, Observer observer, int tolerance)
	{
		super(stream);
		
		// addObserver notifies at once because the count starts at 0. Writing past the total makes
		// advance throw after the bytes are already out.
		tracker = new ProgressTracker(total, tolerance);

		tracker.addObserver(observer);
	}

	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
		tracker.advance(1);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		// This writes straight to out instead of through the inherited method.
		// FilterOutputStream's array write calls the three-argument write, which would count the
		// same bytes twice.
		out.write(b);
		tracker.advance(b.length);
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException
	{
		out.write(b, offset, length);
		tracker.advance(length);
	}

	private ProgressTracker tracker;
}
