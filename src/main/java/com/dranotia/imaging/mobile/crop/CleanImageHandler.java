/*
 * Receives MSG_RECYCLE replies for a CleanImageThread: it frees the thread's results at once when
 * processing is done, and otherwise flags the request for run() to handle.
 */
package com.dranotia.imaging.mobile.crop;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CleanImageHandler extends Handler {
	final CleanImageThread owner;
	
	protected CleanImageHandler(final CleanImageThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == CleanImageThread.MSG_RECYCLE) {
			Log.d(CleanImageThread.TAG, "Received recycle data message");

			if (owner.done) {
				owner.recycle();
			} else {
				// run() checks this flag after processing and recycles then, sending no completion
				// message.
				owner.recycleRequested = true;
			}
		} else {
			Log.e(CleanImageThread.TAG, "Unrecognized message received: " + msg.toString());
		}
	}

}
