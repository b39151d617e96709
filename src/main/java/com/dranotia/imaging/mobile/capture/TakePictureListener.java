package com.dranotia.imaging.mobile.capture;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.dranotia.imaging.StringIds;

/**
 * Listens for changes to the take picture button.
 */
public class TakePictureListener implements OnClickListener {

	/**
	 * Reference to the outer class activity.
	 */
	final CaptureActivity activity;

	/**
	 * Tag string to identify the correct class in logcat output.
	 */
	String tag;

	/**
	 * Constructor.
	 * @param activity The outer class activity.
	 */
	protected TakePictureListener(final CaptureActivity activity) {
		this.activity = activity;
		tag = "CaptureActivity.TakeAPicture"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {

		// Clicks on a disabled button are ignored, so a capture already in progress cannot be
		// started twice.
		if (view.isEnabled()) { // get picture when button clicked
			if (activity.camera != null) {
				Log.d(tag, "camera not null; curShake = " + (CaptureActivity.shakeMode ? "true" : "false")); //$NON-NLS-1$
				// turn off capture button until picture taken and replace label

				activity.setCaptureButtonEnabled(false);
				activity.promptText.setText(activity.getString(StringIds.autoFocusPrompt));

				// initiate autofocus
				Log.v(tag, "mCamera.autoFocus()"); //$NON-NLS-1$
				// Capture continues in the autofocus callback; the picture itself is taken later,
				// when the countdown timer finishes.
				activity.camera.autoFocus(new AutoFocusListener(this));

				// correct rotation issue for photo if only on screen might
				// have gotten changed by shake
				if (activity.pictureRotation != activity.currentRotation) {
					Log.v("CaptureActivity.TakeAPicture.onClick()", "picRotation from " + activity.pictureRotation + " to " //$NON-NLS-1$
							+ activity.currentRotation);
				}
				// The rotation is fixed at click time, so the saved picture uses the orientation
				// shown when the button was pressed.
				activity.pictureRotation = activity.currentRotation;
			} else { // mCamera null
				// Without a camera only a toast appears; the button is left enabled.
				Toast.makeText(view.getContext(), "Cannot take\npicture", Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
				Log.d(tag, "camera null"); //$NON-NLS-1$
			}
		}
	}

}
