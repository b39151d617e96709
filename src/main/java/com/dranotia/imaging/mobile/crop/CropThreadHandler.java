/*
 * Receives recycle requests sent back through a CropThread's callback Messenger, on the looper of
 * the thread that built that CropThread.
 */
package com.dranotia.imaging.mobile.crop;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CropThreadHandler extends Handler {
    final CropThread thread;

    protected CropThreadHandler(CropThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CropThread.MSG_RECYCLE) {
            Log.d("CropThread", "Received recycle data message");
            // While run() has not finished, only the flag is set, and run() recycles at its end.
            if (thread.finished) {
                thread.recycle();
            } else {
                thread.recycleRequested = true;
            }
        } else {
            Log.e("CropThread", "Unrecognized message received: " + msg.toString());
        }
    }
}
