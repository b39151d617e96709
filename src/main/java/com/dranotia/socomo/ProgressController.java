package com.dranotia.socomo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Dialog work is posted to the activity's main looper, so these methods can be called from any
 * thread.
 */
public class ProgressController {
    public static String TAG = "ProgressBar";
    ProgressDialog dialog;
    String message;
    int progress;
    Activity activity;

    public ProgressController(Activity activity) {
        this.activity = activity;
    }
    public void dismiss() {
        (new Handler(activity.getMainLooper())).post(new Runnable() {
            public void run() {
                // Does nothing if show's runnable has not run yet. Posts run in order, so a
                // dismiss posted after show sees the dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    
    /**
     * Sets the progress for
     * this progress dialog.
     *
     * @param value the current cumulative progress
     */
    public void setProgress(int value) {
        // Read when the posted runnable runs, so a later call may overwrite it first and the
        // dialog shows the latest value.
        progress = value;
        (new Handler(activity.getMainLooper())).post(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * Shows the progress dialog
     *
     * @param message the dialog message
     * @param span the initial progress
     */
    public void show(String message, int span) {
        progress = span;
        this.message = message;
        (new Handler(activity.getMainLooper())).post(new Runnable() {
            public void run() {
                // A dialog from an earlier show is closed first, so dismiss closes the only one.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new ProgressDialog(activity);
                // The back key cannot close it, so only dismiss does.
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMessage(ProgressController.this.message);
                dialog.show();
                dialog.setProgress(progress);
            }
        });
    }
}
