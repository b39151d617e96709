package com.dranotia.imaging.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Window;

import com.googlecode.leptonica.android.Pix;
import com.dranotia.imaging.mobile.crop.CropLoader;

import java.util.ArrayList;

/***
 * Handles the auto cropping (if enabled) and the thumbnail
 * creation (if enabled) in the background. <br/>
 *
 * When done, the result Intent carries these parameters:<br/>
 * <ul>
 *   <li>DONE (boolean) - always true </li>
 *   <li>The modified parameters object, or the list of them </li>
 * </ul>
*/
public class BackgroundProcessActivity extends ImageEditActivity
{
	/**Log tag for logging purpose. */
	private static final String LOG_TAG = "BackgroundProcessActivity";
    private static final int CROP_OP = 21;

    private static final int NO_OP = -1;
	private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_CURRENT_OP = "currentOp";
	public static final String AUTOCROP_ENABLED = "com.dranotia.imaging.mobile.activities.autocropEnabled";
	public static final String CREATE_THUMB_ENABLED = "com.dranotia.imaging.mobile.activities.createthumbEnabled";

	private ArrayList<MobileImagingParms> parmsList = null;
    private int listIndex;
    private int currentOp;
    private CropType cropMode;
	private boolean autoCropEnabled;
	private boolean createThumbEnabled;

    /**Used to display an activity indicator. */
    ProgressDialog progressDialog = null;

    /***
     * Computes the next background image task to perform, if any.
     * @return <code>false</code> if no more tasks, or <code>true</code> if the next task needs to be initiated
     */
    private boolean advanceOperation() {
        // Advance to the next operation
        int prevOp = currentOp;
        currentOp = NO_OP;

        // If the current op is crop. Determine if thumbnail needs to be generated
        switch (prevOp) {
            case CROP_OP:
                // Is a thumbnail to be generated
                if (createThumbEnabled) {
                	currentOp = LOADER_ID;
                }
                break;
            case LOADER_ID: // thumbnail operation
                break;
            case NO_OP:

            default: // default case is all other operations

                // If autocrop is enabled and not yet executed
                if (autoCropEnabled && !parms.hasCropData(cropMode)) {
                    currentOp = CROP_OP;
                } else if (createThumbEnabled) {
                	currentOp = LOADER_ID;
                }
                break;
        }

        // If there is another operation to perform, return true. otherwise return false.
        return (NO_OP != currentOp);
    }

    private void finishWithResult() {
	    // If the parmsList is not null, we are processing the entire list
	    if ( !(parmsList == null)) {
	        // Update the results
	        Intent resultIntent = new Intent();
	        resultIntent.putExtra("DONE", true);
	        resultIntent.putParcelableArrayListExtra("parmsList", parmsList);
	        setResult(RESULT_OK, resultIntent);
	        finish();
	    } else { // parmsList is null, so not processing the entire list
	        // Always save the modified parameters
            parms.save();

	        // Update the results
	        Intent resultIntent = new Intent();
	        resultIntent.putExtra("DONE", true);
	        resultIntent.putExtra("parms", parms);
	        setResult(RESULT_OK, resultIntent);
	        finish();
	    }
	}

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Boolean> loader;
        if (CROP_OP == id) {
            Pix originalImage = loadPix(sourceIntent, ImageVersion.SCALED);
            loader = new CropLoader(this, originalImage, cropMode, parms.getHandle());
        } else {
            loader = new ImageProcessingTask(this, parms);
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        if (loader.getId() == CROP_OP) {
            // Obtain the crop corner coordinates
            FPoint[] normalizedCorners = ((CropLoader)loader).getNormalizedCorners();

            // Depending on the cropping mode, store the crop corner coordinates in the parameters
            switch (cropMode) {
            case PERSPECTIVE:
                String autoCropQuad = FPoint.join(normalizedCorners);
                parms.setProperty("autoCropQuad", autoCropQuad);
                parms.setProperty("cropQuad", autoCropQuad);
                break;
            case RECTANGULAR: {
                // Compute the crop corners
                FPoint[] autoCropRect = new FPoint[2];
                float width = normalizedCorners[2].x - normalizedCorners[0].x;
                float height = normalizedCorners[2].y - normalizedCorners[0].y;
                autoCropRect[0] = new FPoint(normalizedCorners[0].x, normalizedCorners[0].y);
                autoCropRect[1] = new FPoint(width, height);

                // Store the crop corners
                String autoCropRectStr = FPoint.join(autoCropRect);
                parms.setProperty("autoCropRect", autoCropRectStr);
                parms.setProperty("cropRect", autoCropRectStr);
                break; }
            default:
                // no-op
                break;
            }
        }

        // If parmsList is not null, we are processing the entire list
        if (!(parmsList == null)) {
            // Determine if there are more operations to perform on the current page
            if (advanceOperation()) {
                // Initiate the next operation if there is one
                startLoader();
            } else { // There are no more operations to perform on the current page
                // Save the new parameters
                parms.save();

                // Advance to the next page
                ++listIndex;
                if (listIndex < parmsList.size()) {
                    parms = parmsList.get(listIndex);
                    cropMode = parms.getCropMethod();

                    // Start the next background activity
                    advanceOperation();
                    startLoader();
                } else { // Nothing left to do. Return the results.
                    finishWithResult();
                }
            }
        } else { // parmsList is null, so we are not processing the entire list
            if (advanceOperation()) {
                startLoader();
            } else {
                finishWithResult();
            }
        }

        // If no additional operations, then make this activity invisible by removing the progress dialog
        if (NO_OP == currentOp) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

	// This method starts the correct loader, based on state of this object.
	// Called by onCreate() and onLoadFinished().
	protected void startLoader()
	{
	    // A page of the list with nothing to do is passed over to the next one
	    while (NO_OP == currentOp && parmsList != null && listIndex + 1 < parmsList.size()) {
	        parms = parmsList.get(++listIndex);
	        cropMode = parms.getCropMethod();
	        advanceOperation();
	    }

	    // Done case - the current operation is NO_OP. Finish processing.
	    if (NO_OP == currentOp) {
            finishWithResult();
            return;
	    }

        LoaderManager loaderManager = getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(currentOp);

		// loader does not exist - create it
		if (loader == null)
		{
			Log.d(LOG_TAG, "init new loader for handle " + parms.getHandle());
			loaderManager.initLoader(currentOp, null, this);
		}
		else // check that the loader is processing the correct parameters
		{
		    boolean restart;

            // Verify what the current operation is and obtain the appropriate parameters
            if (CROP_OP == currentOp) {
                CropType originalCropMode = ((CropLoader)loader).getMode();
                String originalHandle = ((CropLoader)loader).getLabel();

                restart = !((originalCropMode == cropMode) && parms.getHandle().equals(originalHandle));
            } else {
                restart = !parms.getHandle().equals(((ImageProcessingTask)loader).getJobId());
            }

			// parameters or Activity have changed, so restart the loader
			if(restart)
			{
				Log.d(LOG_TAG, "restart loader for handle " + parms.getHandle());
				loaderManager.restartLoader(currentOp, null, this);
			}
			//if parameters and Activity are still the same, attach activity to the loader so we
			// get the onLoadFinished callback if it had not happened before
			else
			{
				Log.d(LOG_TAG, "init existing loader for handle " + parms.getHandle());
				loaderManager.initLoader(currentOp, null, this);
			}
		}
	}

	@Override 
	protected void onImageReady() {
		Log.d(LOG_TAG, "thumbnailCreated");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // grab intent parameters. Check if autocrop and thumbnail creation are enabled
        sourceIntent = getIntent();

        // If there is a saved instance state, then restore the necessary variables
        if (null != savedInstanceState) {
            listIndex = savedInstanceState.getInt(KEY_LIST_INDEX, 0);
            currentOp = savedInstanceState.getInt(KEY_CURRENT_OP);
        } else {
            listIndex = 0;
            currentOp = NO_OP;
        }

        autoCropEnabled = sourceIntent.getBooleanExtra(AUTOCROP_ENABLED, false);
        createThumbEnabled = sourceIntent.getBooleanExtra(CREATE_THUMB_ENABLED, false);

		// grab the parcelable parms, and figure out if we are processing a list of images
		// or only one
		ArrayList<Parcelable> tempList = sourceIntent.getParcelableArrayListExtra("parmList");
		if (tempList != null) {
		    parmsList = new ArrayList<MobileImagingParms>(tempList.size());

		    for (Parcelable parcelable: tempList) {
		        parmsList.add((MobileImagingParms) parcelable);
		    }
			parms = parmsList.get(listIndex);
		}	else {
			parms = (MobileImagingParms)sourceIntent.getParcelableExtra("parms");
		}

        // Grab the crop mode
        cropMode = parms.getCropMethod();

        // Display an activity indicator
        Log.d(LOG_TAG,"Displaying progress dialog");
        progressDialog = ProgressDialog.show(this, "", "Processing. Please wait...", true);

        // A restored operation has not finished yet, so it is started again rather than passed
        if (null == savedInstanceState) {
            advanceOperation();
        }
        startLoader();
	}

	/***
	 * Cancels the progress dialog when the activity is paused.
	 */
	@Override
	public void onPause() 
	{
		Log.d(LOG_TAG, "onPause()");
		super.onPause();
		// If the progress dialog is currently shown, then remove it
		if (progressDialog != null && progressDialog.isShowing())
		{
			Log.d(LOG_TAG, "Dismissing progress dialog");
			progressDialog.cancel();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(LOG_TAG, "onSaveInstanceState()");
		outState.putInt(KEY_LIST_INDEX, listIndex);
        outState.putInt(KEY_CURRENT_OP, currentOp);
	}
}
