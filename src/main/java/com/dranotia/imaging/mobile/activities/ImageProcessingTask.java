/*
 * Loader that prepares display versions of one captured image in the background. loadInBackground
 * runs execute, which writes a thumbnail from the scaled file and records the thumbnail's pixel
 * size in the shared parms object. When asked to, it also writes a second thumbnail with the
 * opposite cleaning choice and publishes its location as a parms property. The done flag lets
 * onStartLoading redeliver the finished result instead of processing the image again.
 */
package com.dranotia.imaging.mobile.activities;

import android.content.Context;
import android.net.Uri;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;

import java.io.File;

public class ImageProcessingTask extends android.support.v4.content.AsyncTaskLoader {
	private Boolean done = false;
	private MobileImagingParms parms = null;

	public ImageProcessingTask(Context context, MobileImagingParms parms) {
		super(context);
		this.parms = parms;
	}

	private boolean processImage(MobileImagingParms parms) {
		String scaledUri = parms.getScaledFileUri().getPath();
		String thumbUri = parms.getThumbUri().getPath();
		// The thumbnail must be written first, because the size recorded below is read from this
		// output file, not from the scaled input.
		ConvertArgs.convertThumbnail(parms, scaledUri, thumbUri, CleanMode.FROM_PARMS);

		// get image size for cropping java code
		Pix image = ReadFile
				.readFile(new File(thumbUri));
		// If the thumbnail can't be read, the thumbnail dimensions already in parms stay as they
		// were; recycle frees the image once both sizes are copied out.
		if (image != null) {
			parms.setThumbHeight(image.getHeight());
			parms.setThumbWidth(image.getWidth());
			image.recycle();
		}

		// Create double cleared version of picture
		boolean variableClean = Boolean.parseBoolean(parms.getProperty("variableClean"));
		// Boolean.parseBoolean gives false for a missing property, so without variableClean no
		// extra file is written.
		boolean enableClean = Boolean.parseBoolean(parms.getProperty("enableClean"));
		if (variableClean) {
			String propertyName = null;
			Uri variableCleanUri;
			CleanMode variableCleanMode;
			// The extra version is the opposite of the main setting: with cleaning off it forces a
			// cleaned clean.jpg, and with cleaning on it writes an uncleaned cropped.jpg. Each
			// goes under its own property name, so callers can tell which one exists.
			if (!enableClean) {
				variableCleanUri = parms.getFileUri("clean.jpg");
				propertyName = "variableClean_cleanUri";
				variableCleanMode = CleanMode.FORCE_CLEAN;
			} else {
				variableCleanUri = parms.getFileUri("cropped.jpg");
				propertyName = "variableClean_croppedUri";
				variableCleanMode = CleanMode.DISABLE_CLEAN;
			}
			ConvertArgs.convertThumbnail(parms, scaledUri, variableCleanUri.getPath(), variableCleanMode);
			parms.setProperty(propertyName, variableCleanUri.toString());
		}
		return true;
	}

	@Override
	public Object loadInBackground() {
		return execute();
	}

	public Boolean execute() {
		processImage(parms);
		// processImage returns true in every path, so a completed run always reports true.
		done = true;
		return done;
	}

	@Override
	protected void onStartLoading() {
		// Alert the listener when this is complete
		if (done) {
			deliverResult(done);
		} else {
			forceLoad();
		}
	}

	public String getJobId() {
		return parms.getHandle();
	}
}
