package com.dranotia.imaging.mobile.capture;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.util.Log;
import android.view.View;

import com.dranotia.imaging.StringIds;

import java.util.Calendar;

/**
 * Listener that waits for auto-focus.
 */
class AutoFocusListener implements AutoFocusCallback {

	/**
	 * Outer class instance.
	 */
	final TakePictureListener owner;
	
	/**
	 * Constructor.
	 * @param owner Outer class of the take picture listener.
	 */
	AutoFocusListener(final TakePictureListener owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see android.hardware.Camera.AutoFocusCallback#onAutoFocus(boolean, android.hardware.Camera)
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		
		// a capture is now pending
		Log.v("onAutoFocus", "mCapture = true"); //$NON-NLS-1$
		// The capture goes ahead whether or not focusing succeeded, because success is never
		// checked.
		CaptureActivity.capturePending = true;

		if (CaptureActivity.shakeMode) {
			owner.activity.promptText.setText(owner.activity.getString(StringIds.shakeModePrompt));
		} else {
			owner.activity.promptText.setText(owner.activity.getString(StringIds.capturePrompt));
		}

		// Marks the start of a 5-second countdown that ticks once per second; the picture is taken
		// when it ends.
		owner.activity.captureStartTime = Calendar.getInstance().getTimeInMillis();
		
		// Start countdown timer thread
		owner.activity.shakeTimer = new CaptureCountdownTimer(this, 5000L, 1000L)
			.start();

		owner.activity.hintText.setVisibility(View.VISIBLE);

	}
}
