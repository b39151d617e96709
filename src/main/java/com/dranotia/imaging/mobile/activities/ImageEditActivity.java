package com.dranotia.imaging.mobile.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Display;

import com.googlecode.leptonica.android.Clip;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Scale;
import com.dranotia.imaging.mobile.crop.PixFileUtilities;
import com.dranotia.imaging.mrc.Crop;

import java.io.File;

/**
 * Base class for an activity that performs operations on an unprocessed
 * image.
 */
public abstract class ImageEditActivity extends FragmentActivity implements
	LoaderManager.LoaderCallbacks<Boolean>
{
    private static final String LOG_TAG = "ImageEditActivity";
    
    /** ID for this activity's image processing task */
    protected static final int LOADER_ID = 22;
    
    /** selection parameters */
    protected MobileImagingParms parms = null;

    /** current unprocessed image of the selected type */
    protected Pix currentPix = null;
    
    protected Intent sourceIntent;
    
    protected int originX = 0;
    
    protected int originY = 0;
    
    /** rotation to apply to the image */
    protected int rotation = 0;


    /**
     * Creates an instance of an image processing task loader to be
     * used to perform processing on an image.
     *
     * @param id ID of the loader to be created
     * @param bundle an optional bundle that can be associated with the
     *        the loader
     *
     * @return new image processing loader
     */
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle bundle)
    {
        // Ignores id and bundle and builds the task from the current parms, so parms must be set
        // before the loader is initialised or restarted.
        return new ImageProcessingTask(this, parms);
    }

    /**
     * Loads the specified {@link Pix} from the image {@link Uri} defined
     *  that requested image version.
     *
     * @param intent calling intent
     * @param version type of {@link Pix} version to get
     *
     * @return {@code Pix} image
     */
    protected Pix loadPix(Intent intent, ImageVersion version)
    {
	Pix imgPix = null;
	String fname = null;
	Uri uri = null;
	boolean needCrop = false;
	
	switch (version) {
	    case ORIGINAL:
		uri = parms.getOrigFileUri();
		break;
		
	    case THUMBNAIL:
		uri = parms.getThumbUri();
		break;
		
	    case UNCORRECTED_THUMBNAIL:
		ScaleParams wpScale = new ScaleParams(
			parms.getProperty("whitepoint"));
		
		// a non-default whitepoint setting uses the scaled image,
		// which then has to be cropped
		if (!wpScale.isDefault()) {
		    needCrop = true;
		    uri = parms.getScaledFileUri();
		} else {
		    uri = parms.getThumbUri();
		}
		break;
		
	    case CLEAN_THUMBNAIL:
		String cleanUri = parms.getProperty("variableClean_cleanUri");
		uri = cleanUri != null ? Uri.parse(cleanUri) : null;
		
		// cleaning not applied to this image
		if (uri == null) {
		    uri = parms.getThumbUri();
		}
		break;
		
	    case PHOTO_THUMBNAIL:
		String photoUri = parms.getProperty("variableClean_croppedUri");
		uri = photoUri != null ? Uri.parse(photoUri) : null;
		
		// photo processing not applied to this image
		if (uri == null) {
		    uri = parms.getThumbUri();
		}
		break;
		
	    // Any version not listed above reads the scaled file.
	    default:
		uri = parms.getScaledFileUri();
		break;
	}
	
	// A null URI, from a missing property, skips loading and returns null after a warning.
	if (uri != null) {
	    fname = getPathFromUri(uri);
	    File fImg = new File(fname);
	    Log.i("ImageEditActivity.getImgPix()", "f = " + fImg);
	    Pix newPix = null;

	    try {
		newPix = ReadFile.readFile(fImg);
	    } catch (Exception e) {
		Log.e("ImageEditActivity.getImgPix()",
			"Error: " + e +
			" thrown while attempting to access image located at " +
			fImg);
		// A read exception returns null before any Pix exists.
		return imgPix;
	    }

	    if (newPix == null) {
		Log.e("ImageEditActivity.getImgPix()",
			"Error reading image; null return from readFile");
	    } else {
		// Only positive rotations are applied; zero or negative values leave the image as read.
		if (rotation > 0) {
		    imgPix = PixFileUtilities.rotatePix(newPix, rotation);
		    Log.d("ImageEditActivity", 
			    "rotating pix " + rotation + " from " +
			    newPix.getWidth() + "x" + newPix.getHeight() + " to " +
			    imgPix.getWidth() + "x"  + imgPix.getHeight()
		    );
		    
		    // The unrotated source gets recycle() only after the rotated copy exists and both sizes are
		    // logged.
		    newPix.recycle();
		} else {
		    imgPix = newPix;
		}
		
		// upscale the pix to at least fit on the screen
		Display d = getWindowManager().getDefaultDisplay();
		Point screenDim = new Point();
		DisplayUtils.getDisplaySize(d, screenDim);
		
		// Upscaling happens only when both sides are below the screen size; an image that already
		// reaches either screen dimension is kept as is.
		if (imgPix.getHeight() < screenDim.y && imgPix.getWidth() < screenDim.x) {
		    Pix upscaled = null;
		    Log.d("ImageEditActivity",
			  "upscale pix from " + imgPix.getWidth() +
			  "x" + imgPix.getHeight() + " to fit in display " +
			  screenDim.x + "x" + screenDim.y
		    );
		    
		    upscaled = Scale.scaleToSize(imgPix,
			    screenDim.x,
			    screenDim.y,
			    Scale.ScaleType.FIT,
			    Scale.ScaleMethod.PixScaleSmooth
		    );
		    
		    // The previous Pix gets recycle() before the reference moves, the same pattern used after
		    // rotation, cropping and conversion.
		    imgPix.recycle();
		    imgPix = upscaled;
		}
		
		// crop the scaled image with the stored crop points
		if (needCrop) {
		    Pix cropped = null;
		    CropType cropType = parms.getCropMethod();
		    if (CropType.RECTANGULAR == cropType) {
			FPoint points[] = FPoint.fromString(parms.getCropRect());
			if ((points != null) && (2 == points.length)) {
			    // Crop points are fractions of the image size, so they are scaled by the current
			    // dimensions after any upscaling; e.g. 0.25 on a 1080-wide image gives 270.
			    cropped = Clip.clipRectangle(imgPix,
				    (int) (points[0].x * imgPix.getWidth()),
				    (int) (points[0].y * imgPix.getHeight()),
				    (int) (points[1].x * imgPix.getWidth()),
				    (int) (points[1].y * imgPix.getHeight())
			    );
			}
		    } else {
			FPoint points[] = FPoint.fromString(parms.getCropQuad());
			if ((points != null) && (4 == points.length)) {
			    int width = imgPix.getWidth();
			    int height = imgPix.getHeight();
			    int n;
			    
			    // quad points for crop come in normalized
			    for (n = 0; n < points.length; n++) {
				points[n].x = points[n].x * width;
				points[n].y = points[n].y * height;
			    }

			    // Corners are passed in the stored order 0, 3, 1, 2, not 0, 1, 2, 3.
			    cropped = Crop.cropCorners(imgPix,
				    points[0].x, points[0].y,
				    points[3].x, points[3].y,
				    points[1].x, points[1].y,
				    points[2].x, points[2].y
			    );
			}
		    }
		    
		    // With missing or malformed crop points, cropped stays null and the uncropped image is
		    // kept.
		    if (cropped != null) {
			imgPix.recycle();
			imgPix = cropped;
		    }
		}
		
		String cdStr = parms.getProperty("forceColorDepth");
		
		// convert to 1 or 2 bit depth
		ColorDepth cd = ColorDepth.fromString(cdStr);
		// Only DEPTH_BW and DEPTH_MONO trigger conversion, and only when getDepth() exceeds 8.
		if ((cd == ColorDepth.DEPTH_BW || cd == ColorDepth.DEPTH_MONO) &&
		    imgPix.getDepth() > 8)
		{
		    Pix depth1 = Convert.convertTo8(imgPix);
		    imgPix.recycle();
		    imgPix = depth1;
		}
	    }
	} else {
	    Log.w("ImageEditActivity.getImgPix()",
		    "Unable to access image: Image uri not found");
	}
	
	return imgPix;
    }

    /**
     * Converts the provided {@link Uri} into a filename.
     *
     * @param uri
     *
     * @return file name
     */
    protected String getPathFromUri(Uri uri) {
        String filePath = null;
	
        if (uri != null) {
            // cursor is used to lookup the route of the file.
            Cursor cursor = null;

	    String scheme = uri.getScheme();
            // Only content URIs go through the media store; any other scheme, or none, uses the
            // URI path. A null URI, or a query with no cursor, returns null.
            if ((scheme != null) && scheme.equals("content")) {
		String[] proj = { MediaStore.Images.Media.DATA };
		cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
		    int column_index =
			cursor.getColumnIndexOrThrow(
				MediaStore.Images.Media.DATA);
	    
		    cursor.moveToFirst();
		    filePath = cursor.getString(column_index);
		    cursor.close();
		}
	    } else {
		filePath = uri.getPath();
	    }
        }
	
        return filePath;
    }

    /**
     * Callback for loader reset -- does nothing here.
     *
     * @param loader loader that was reset
     */
    @Override
    public void onLoaderReset(Loader<Boolean> loader)
    {
    }

    /**
     * Callback for loader finish -- just calls the {@link #onImageReady()}
     * method.
     *
     * @param loader the loader that finished
     * @param result result of the load operation
     */
    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result)
    {
	// Called for every result, including false or null.
	onImageReady();
    }
    
    /**
     * Called when the image processing loader has finished.
     */
    protected abstract void onImageReady();

    /**
     * Restarts the image processing thread if there is one running with an
     * image handle different from this activity's current handle or
     * starts one if there is no current thread.
     */
    protected void restartOrInitLoader()
    {
	LoaderManager lm = getSupportLoaderManager();
        ImageProcessingTask loader = (ImageProcessingTask)
	    lm.getLoader(LOADER_ID);
	
	if (loader == null) {
	    Log.d(LOG_TAG,
		    "init new loader for handle " + parms.getHandle());
	    lm.initLoader(LOADER_ID, null, this);
	} else if (!parms.getHandle().equals(loader.getJobId())) {
	    Log.d(LOG_TAG,
		    "restart loader for handle " + parms.getHandle());
	    lm.restartLoader(LOADER_ID, null, this);
	} else {
	    Log.d(LOG_TAG,
		    "init existing loader for handle " + parms.getHandle());
	    lm.initLoader(LOADER_ID, null, this);
	}
    }
}
