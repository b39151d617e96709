/*
 * Runs background removal on a Pix image in a low-priority thread and reports completion to a
 * caller's Messenger. The constructor stores the source, clamps the JPEG quality and creates a
 * messenger for its own handler. run() builds a BackgroundRemoval and keeps its corrected image,
 * mask, foreground and background. If no recycle is pending, run() sets done and sends a message
 * carrying the caller's what and arg. Its replyTo points at this thread's handler, so the receiver
 * can send MSG_RECYCLE back. The getters return results only while done is true.
 */
package com.dranotia.imaging.mobile.crop;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;
import com.dranotia.imaging.mrc.BackgroundRemoval;

public class CleanImageThread extends Thread {
	protected boolean done;
	protected boolean recycleRequested;
	private BackgroundRemoval removal;
	private Pix image;
	private Pix cleanImage;
	private Pix mask;
	private Pix foreground;
	private Pix background; 
	private Messenger callback;
	private int what;
	private int arg;
	private int quality = 100; 
	
	private Messenger handlerMessenger;
	protected static String TAG = "CleanImageThread";
	public static final int MSG_RECYCLE = 0;


	public CleanImageThread(Pix src, int jpegQuality, Messenger replyTo, int msgWhat, int msgArg) {

		if ((src != null) || (replyTo != null)) {
			this.image = src;
		} else {
			throw new IllegalArgumentException();
		}
 
		callback = replyTo;
		what = msgWhat;
		handlerMessenger = new Messenger(new CleanImageHandler(this));
		arg = msgArg;
		done = false;
		recycleRequested = false;

		removal = null;
		cleanImage = null;
		mask = null;
		foreground = null;
		background = null;

		// Clamps quality into 0..100, so 150 becomes 100 and -5 becomes 0.
		if (jpegQuality > 100)
			quality = 100;
		else if (jpegQuality < 0)
			quality = 0;
		else
			quality = jpegQuality;
		
		this.setPriority(MIN_PRIORITY);
	} // constructor

	public BackgroundRemoval getBackgroundRemoval() {
		if (done) {
			return removal;
		} else {
			return null;
		}
	} // getBackgroundRemoval

	public Pix getCleanImage() {
		if (done) {
			return cleanImage;
		} else {
			return null;
		}
	} // getCleanImage

	public Pix getForeground() {
		if (done) {
			return foreground;
		} else {
			return null;
		}
	} // getForeground

	public Pix getMask() {
		if (done) {
			return mask;
		} else {
			return null;
		}
	} // getMask

	public Pix getBackground() {
		if (done) {
			return background;
		} else {
			return null;
		}
	} // getBackground

	public void recycle() {
		Log.d(TAG, "recycle()");

		// Clearing done makes every getter return null once the results are released.
		done = false;
		if (removal != null) {
			removal.recycle();
			removal = null;

			cleanImage = null;
			mask = null;
			foreground = null;
			background = null;
		}
	}

	@Override
	public void run() {
		// called from start() until completion

		done = false;

		removal = new BackgroundRemoval(image, quality);

		cleanImage = removal.getCorrected();
		mask = removal.getMask();
		foreground = removal.getForeground();
		background = removal.getBackground();


		// A recycle requested while processing drops the results at once, and no completion
		// message is sent.
		if (recycleRequested) {
			recycleRequested = false;
			done = false;
			recycle();
		} else { // send message to indicate processing is done
			Message msg = new Message();

			msg.what = what;
			msg.arg1 = arg;
			msg.replyTo = handlerMessenger;

			// Set before sending, so the receiver's getters already see the results.
			done = true;

			try {
				callback.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "Unable to send cleaning-completion message");
				e.printStackTrace();
			}
		}
	}
}
