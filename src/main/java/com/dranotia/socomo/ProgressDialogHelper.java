package com.dranotia.socomo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.WindowManager;

/**
 * This is a singleton which allows UI elements single, cross-activity access to
 * the progress dialog associated with the main activity of the application.
 * This singleton must be assigned a reference to an active activity, otherwise
 * it will fail to show UI elements. This class handles threading, so any UI
 * element can be created on a non-UI thread.
 * 
 */

/*
 * Implementation Notes: exceptions thrown while showing, updating or
 * dismissing the dialog are caught and ignored, so a dialog that is no longer
 * attached to a window does not crash the application.
 */
public class ProgressDialogHelper {
	/**
	 * Singleton reference
	 * 
	 */
	private static ProgressDialogHelper instance = null;

	/**
	 * Current activity associated with these dialogs. Must be provided.
	 * 
	 */
	Activity activity;

	/**
	 * The progress dialog managed by this class
	 * 
	 */
	ProgressDialog dialog;

	/**
	 * The pending message being shown
	 * 
	 */
	
	String message = "";

	/**
	 * Flag determines if these dialogs are showing on the UI
	 * 
	 */
	private boolean showing = false;

	/**
	 * Flag determines if these dialogs will use a determinate progress bar
	 * 
	 */
	boolean determinate = false;
	/**
	 * The current progress value
	 * 
	 */
	int progress = 0;

	/**
	 * Flag determines if the progress dialog shown to the user can be changed
	 * 
	 */
	private boolean locked = false;

	/**
	 * Reference to a handle used to manage cross-threaded view/dialogs
	 * 
	 */
	private Handler handler;

	/**
	 * Singleton constructor, don't allow any other constructor to be called in
	 * favor of its intended use
	 * 
	 */
	private ProgressDialogHelper() {

	}

	/**
	 * Returns an instance of this singleton
	 * 
	 */
	public static ProgressDialogHelper getInstance() {
		// The instance is created on the first call and shared afterwards.
		instance = instance == null ? new ProgressDialogHelper() : instance;

		return instance;
	}

	/**
	 * Sets the progress of this progress dialog, does nothing if this is an
	 * indeterminate progress dialog
	 * 
	 */
	public void setProgress(final int progress) {
		// determinate is whatever the last show or showDialog set.
		if (!determinate)
			return;

		// The runnable reads the field rather than the parameter, so queued posts all apply the
		// latest value.
		this.progress = progress;
		handler.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					try {
						dialog.setProgress(ProgressDialogHelper.this.progress);
					} catch (IllegalArgumentException e) {
						// dialog is falling apart, do nothing
					} catch (WindowManager.BadTokenException e) {
						// dialog is dislocated from this context
					}
				}
			}
		});
	}

	/**
	 * Sets the Activity associated with this progress dialog
	 * 
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		// The handler runs posts on the UI thread. This must be called before show, updateMessage
		// or setProgress, which use handler without a null check.
		handler = new Handler(this.activity.getMainLooper());
	}

	/**
	 * Updates a progress dialogs message
	 * 
	 */
	public void updateMessage(final String message) {
		// As in setProgress, queued posts show the newest message.
		this.message = message;
		handler.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					try {
						dialog.setMessage(ProgressDialogHelper.this.message);
					} catch (IllegalArgumentException e) {
						// dialog is falling apart, do nothing
					} catch (WindowManager.BadTokenException e) {
						// dialog is dislocated from this context
					}
				}
			}
		});
	}
	
	/**
	 * Will show a dialog with a user defined message 
	 * if and only if a dialog is not already being shown,
	 * otherwise updates the message; does nothing while locked
	 * 
	 */	
	public void show(final String message, final boolean determinate) {
		// Store the pending message
		this.determinate = determinate;
		// The message is stored even while locked, so a later update or pending post can display
		// it.
		this.message = message;
		
		// Set by showDialog with lockedDialog true or by setLocked; cleared only by dismiss.
		if(locked == true){
			return;
		}
		
		if (!showing) {
			handler.post(new Runnable() {
				public void run() {
					try {
						dialog = new ProgressDialog(activity);
						dialog.setProgressStyle(ProgressDialogHelper.this.determinate ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
						dialog.setMessage(ProgressDialogHelper.this.message);
						dialog.setCancelable(false);
						dialog.setIndeterminate(false);
						dialog.show();
					} catch (IllegalArgumentException e) {
						// dialog is falling apart, do nothing
					} catch (WindowManager.BadTokenException e) {
						// dialog is dislocated from this context
					}
				}
			});

			// This is set at post time, not when the dialog appears, so a second call before the
			// UI thread runs takes the update branch.
			showing = true;
		} else {
			updateMessage(message);
		}
	}

	/**
	 * Shows a progress dialog
	 * 
	 */
	public void showDialog(final String message, final boolean determinate,
			final boolean lockedDialog) {
		// Store the pending message
		this.determinate = determinate;
		this.message = message;
		
		// dismiss ignores the lock, so showDialog always replaces the dialog. The dismiss post is
		// queued first and runs before the new dialog is created.
		if (showing) {
			dismiss();
		}

		handler.post(new Runnable() {
			public void run() {
				try {
					dialog = new ProgressDialog(activity);
					dialog.setProgressStyle(ProgressDialogHelper.this.determinate ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(ProgressDialogHelper.this.message);
					dialog.setCancelable(false);
					dialog.setIndeterminate(false);
					dialog.show();
				} catch (IllegalArgumentException e) {
					// dialog is falling apart, do nothing
				} catch (WindowManager.BadTokenException e) {
					// dialog is dislocated from this context
				}
			}
		});

		this.showing = true;
		// This is assigned after dismiss has cleared the lock.
		this.locked = lockedDialog;
	}

	/**
	 * Locks or unlocks a dialog by setting the locked flag
	 * 
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Shows a message either as an Indeterminate or Locked dialog
	 * 
	 */
	public void showMessage(boolean showDialog, String message) {
		// true shows a locked spinner that replaces any dialog. false goes through show, which
		// respects the lock.
		if (showDialog) {
			showDialog(message, false, true);
		} else {
			show(message, false);
		}
	}

	/**
	 * Dismisses this dialog, is safe to be called if no dialog is showing
	 * 
	 */
	public void dismiss() {
		// Without setActivity there is no handler, so only the flags below are reset.
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						try {
							dialog.dismiss();
							dialog = null;
						} catch (IllegalArgumentException e) {
							// dialog is falling apart, do nothing
						} catch (WindowManager.BadTokenException e) {
							// dialog is dislocated from this context
						}
					}
				}
			});
		}

		// The flags reset immediately, before the UI thread actually dismisses the dialog.
		this.determinate = false;
		this.showing = false;
		this.locked = false;
	}

	/**
	 * Shows an indeterminate progress dialog
	 * 
	 */
	public void showIndeterminate(String message) {
		show(message, false);
	}

	public boolean isShowing() {
		return showing;
	}
}
