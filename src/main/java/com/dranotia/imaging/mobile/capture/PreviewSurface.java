package com.dranotia.imaging.mobile.capture;

import android.content.Context;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Provides the display surface on which preview pictures from the camera can be
 * shown.
 */
@SuppressWarnings("deprecation")
class PreviewSurface implements Callback {
	final CaptureActivity activity;
	SurfaceView surfaceView;
	FrameLayout frame;
	SurfaceHolder holder;

	String tag;
	Size previewSize;

	// Algorithm to determine the appropriate preview size
	private Size chooseSize(List<Size> sizes, int width, int height) {
		Size s, size;
		size = null;
		Size mSize = activity.cameraParameters.getPictureSize();
		// The target ratio comes from the current picture size. For example, 3264x2448 gives
		// 1.333, and 640x480 matches it exactly.
		double base = (double) mSize.width / (double) mSize.height;
		Log.d(tag, "target base " + base + " " + mSize.width + "x"
				+ mSize.height);

		if (sizes == null) {
			size = null;
		} else {
			// Collect the sizes with the same aspect ratio as the picture

			Vector<Size> temp = new Vector<Size>();
			for (Iterator<Size> iter = sizes.iterator(); iter.hasNext();) {
				s = iter.next();
				// Exact double equality works for sizes with the same reduced ratio, such as
				// 640x480 and 1280x960, because both divisions round to the same double.
				if (((double) s.width / (double) s.height) == base)
					temp.add(s);
			}
			int minh = Integer.MAX_VALUE;
			for (Iterator<Size> iter = temp.iterator(); iter.hasNext();) {
				s = iter.next();
				// pick the one closest in height
				if (Math.abs(s.height - height) < minh) {
					minh = Math.abs(s.height - height);
					size = s;
				}
			}
			// if can't find a size that's usable, loosen the criteria
			if (size == null) {
				double min = Double.MAX_VALUE;

				// find the closest match height-wise that is very close to the
				// desired aspect ratio
				for (Iterator<Size> iter = sizes.iterator(); iter.hasNext();) {
					s = iter.next();
					// The 0.1 tolerance around 1.333 accepts 1.25 (a difference of 0.083) but
					// rejects 1.5 (0.167).
					if (Math.abs(((double) s.width / (double) s.height) - base) > 0.1)
						continue;
					if (Math.abs(s.height - height) < min) {
						min = Math.abs(s.height - height);
						size = s;
					}
				}

				if (size == null) { // still can't find a usable size
					min = Double.MAX_VALUE;
					for (Iterator<Size> iter = sizes.iterator(); iter.hasNext();) {
						s = iter.next();
						if (Math.abs(s.height - height) < min) {
							min = Math.abs(s.height - height);
							size = s;
						}
					}
				}
			}
		}

		return size;
	}

	PreviewSurface(final CaptureActivity activity, Context context,
			FrameLayout frame, Size previewSize) {
		this.activity = activity;
		surfaceView = null;
		this.frame = null;
		tag = "CaptureActivity.PreviewImage";

		Log.d("CaptureActivity", "PreviewImage");

		// Create the preview surface associated to the given frame object
		this.frame = frame;
		this.previewSize = previewSize;
		surfaceView = new SurfaceView(context);
		frame.addView(surfaceView);

		// Set the surface callback to this object

		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Push buffers let the camera supply frames on older Android versions that require this
		// surface type.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Deletes the current view
	 */
	void deleteView() {
		Log.d(tag, "DeleteView");
		if (surfaceView != null) { // destroying existing view
			frame.removeView(surfaceView);
		}
		surfaceView = null;
	}

	/**
	 * Called when the surface changes sizes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) { // surfaceChanged
		Log.d(tag, "surfaceChanged");

		int newWidth, newHeight;
		int measuredHeight, measuredWidth;

		measuredHeight = frame.getMeasuredHeight();
		measuredWidth = frame.getMeasuredWidth();

		// choose the preview size that best fits the frame
		previewSize = chooseSize(activity.cameraParameters
				.getSupportedPreviewSizes(), measuredWidth, measuredHeight);
		Log.d(tag, "new preview size: " + previewSize.width + "x"
				+ previewSize.height);
		activity.cameraParameters.setPreviewSize(previewSize.width,
				previewSize.height);
		activity.camera
				.setParameters(activity.cameraParameters);

		Log.d(tag, "measured dims " + measuredWidth + "x" + measuredHeight);

		ViewGroup.LayoutParams params = frame.getLayoutParams();

		// Scales the preview to fit inside the measured frame without distorting it. For example,
		// a 1080x1500 frame and a 640x480 preview give min(1.6875, 3.125) = 1.6875, so the frame
		// becomes 1080x810.
		float ratio = Math.min(((float) measuredWidth / (float) previewSize.width), (float) measuredHeight
				/ (float) previewSize.height);

		newWidth = Math.round(previewSize.width * ratio);
		newHeight = Math.round(previewSize.height * ratio);
		
		// Layout is requested only when the fitted size differs, so an already fitted frame causes
		// no extra layout pass.
		if ((newWidth != measuredWidth) || (newHeight != measuredHeight)) {
			Log.d(tag, "new dims " + newWidth + "x" + newHeight + " ratio "
					+ ratio);
			params.width = newWidth;
			params.height = newHeight;
			frame.setLayoutParams(params);
			frame.getParent().requestLayout();
		}

		// Preview starts only after the chosen size has been applied to the camera.
		activity.startPreview();

	} // end surface change

	/**
	 * Called when the surface is (re)created.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(tag, "surfaceCreated");
		activity.setPreviewDisplay(holder);
	} // end surface created

	/**
	 * Called when the surface is destroyed.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(tag, "surfaceDestroyed");
		activity.stopPreview();
	}
}
