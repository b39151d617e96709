package com.dranotia.imaging.mobile.capture;

import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;

/**
 * Rotation animation that also acts as its own listener by default.
 */
class RotateAnimator extends RotateAnimation implements AnimationListener {
	final CaptureActivity activity;
	/**
	 * Each rotation lasts 500 ms with ease-in and ease-out.
	 */
	private static final int DURATION = 500;
	String tag;

	/**
	 * Rotate_and_resize the image displayed on the screen.
	 * 
	 * @param fromDegrees
	 *            origin degree (0 if from 0 rotation)
	 * @param toDegrees
	 *            target degree for rotation
	 * @param pivotXType
	 *            from Animation
	 * @param pivotXValue
	 *            from Animation
	 * @param pivotYType
	 *            from Animation
	 * @param pivotYValue
	 *            from Animation
	 * @param listener
	 *            callback method to be executed after the rotate has completed
	 */
	public RotateAnimator(final CaptureActivity activity, float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType,
			float pivotYValue, AnimationListener listener) {
		// Construct animation with input values
		super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		this.activity = activity;

		// Used for logging output only
		tag = "CaptureActivity.myRotate"; //$NON-NLS-1$
		// Set animation attributes
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
		// Keeps the view at the final angle after the animation ends instead of snapping back.
		setFillAfter(true);

		// When a listener is passed in, this class's onAnimationEnd never runs, so that listener
		// must clear rotationAnimating itself.
		if (listener == null)
			// Set animation listener
			setAnimationListener(this);
		else
			setAnimationListener(listener);
	}

	/**
	 * Clearing the flag lets the next rotation start; a rotation requested while it is set is
	 * expected to wait.
	 */
	public void onAnimationEnd(Animation arg0) {
		// reset rotation animation flag to allow another rotation

		activity.rotationAnimating = false;
		Log.d(tag, "***** Animation stopping *****");

	}

	public void onAnimationRepeat(Animation arg0) {
	}

	public void onAnimationStart(Animation arg0) {
		Log.d(tag, "----- Animation starting -----     animationRunning=" + activity.rotationAnimating); //$NON-NLS-1$

	}

}
