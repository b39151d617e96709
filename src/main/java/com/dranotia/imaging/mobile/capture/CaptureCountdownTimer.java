package com.dranotia.imaging.mobile.capture;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Counts down after auto-focus and takes the picture when the time runs out.
 */
class CaptureCountdownTimer extends CountDownTimer {

	/**
	 * Outer class instance.
	 */
	final AutoFocusListener owner;
	
	/**
	 * Constructor.
	 * @param owner Outer class instance.
	 * @param millisInFuture The number of millis in the future from the call to
	 * start() until the countdown is done and onFinish() is called.
	 * @param countDownInterval The interval along the way to receive onTick(long)
	 * calls.
	 */
	CaptureCountdownTimer(final AutoFocusListener owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see android.os.CountDownTimer#onFinish()
	 */
	@Override
	public void onFinish() {
		owner.owner.activity.hintText.setText(""); //$NON-NLS-1$

		// The camera may have gone away during the countdown; then no picture is taken.
		// capturePending is cleared in both cases.
		if (owner.owner.activity.camera != null) {
			Log.d(owner.owner.tag, "Countdown Timer ran out of time: picture taken"); //$NON-NLS-1$
			// for instrumentation purposes, record pictures taken that won't
			// stabilize before it was taken
			if (owner.owner.activity.parms != null) {
				// Records the motion magnitude at timeout, only when parms exists.
				owner.owner.activity.parms.setProperty("timeoutVelocity", Float.toString(CaptureActivity.motionMagnitude)); //$NON-NLS-1$
			}
			owner.owner.activity.camera.takePicture(owner.owner.activity.shutterCallback, owner.owner.activity.rawPictureCallback,
					owner.owner.activity.jpegPictureCallback);
		} else { // if our time is up we should avoid
			// thread lock and leave
			Log.d(owner.owner.tag, "Countdown Timer ran out; NO picture taken"); //$NON-NLS-1$
		}

		// the capture is no longer pending after the timeout
		CaptureActivity.capturePending = false;
		Log.v(owner.owner.tag, "Capture elapsed msec = 5000"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see android.os.CountDownTimer#onTick(long)
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates the seconds shown; for example, 4500 ms remaining shows "4".
		owner.owner.activity.hintText.setText(String.valueOf(millisUntilFinished / 1000L));
	}
}
