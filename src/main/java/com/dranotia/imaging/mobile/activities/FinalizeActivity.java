package com.dranotia.imaging.mobile.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Window;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FinalizeActivity
extends FragmentActivity
implements LoaderManager.LoaderCallbacks<Boolean>{

    private static final String LOG_TAG = "FinalizeActivity";
    private static final int LOADER_ID = 22;

    private static final String KEY_OUTPUT_UUID = "com.dranotia.imaging.mobile.activities.outputUUID";

    private JSONObject jobArgs;
    private String outputPath;
    private String outputUuid = null;

    /**Used to display an activity indicator. */
    ProgressDialog progressDialog = null;

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new MrcJobTask(this, jobArgs, outputPath, outputUuid);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        // Remove the progress dialog
        if (!(null == progressDialog || !progressDialog.isShowing())) {
            progressDialog.dismiss();
        }

        // Return the output document
        Intent resultIntent = new Intent();
        resultIntent.putExtra("DONE", true);
        resultIntent.putExtra("docUri", ((MrcJobTask)loader).getOutputPath());
        if (Boolean.TRUE.equals(success)) {
            setResult(RESULT_OK, resultIntent);
        } else {
            resultIntent.putExtra("com.dranotia.imaging.mobile.errorInfo", ((MrcJobTask)loader).getErrorMessage());
            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    protected void startLoader() {
        LoaderManager loaderManager = getSupportLoaderManager();
        Loader loader = loaderManager.getLoader(LOADER_ID);

        // If the loader does not exist, create it
        if (null == loader) {
            Log.d(LOG_TAG, "init new loader for output " + outputUuid);
            loaderManager.initLoader(LOADER_ID, null, this);
        } else {
            // Verify that the loader is processing the correct parameters
            if (((MrcJobTask)loader).getTempDir() == outputUuid) {
                // Parameters and activity are still the same, attach activity to the loader so that
                // we get the onLoadFinished callback if it has not finished
                Log.d(LOG_TAG, "init existing finalize loader for uuid " + outputUuid);
                loaderManager.initLoader(LOADER_ID, null, this);
            } else {
                // Parameters or Activity have changed, so restart the loader
                Log.d(LOG_TAG, "restart loader for uuid " + outputUuid);
                loaderManager.restartLoader(LOADER_ID, null, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Retrieve the intent
        Intent intent = getIntent();

        // If there is a saved instance state, then restore the necessary variables
        if (savedInstanceState != null) {
            outputUuid = savedInstanceState.getString(KEY_OUTPUT_UUID);
            Log.d(LOG_TAG, "retrieved uuid " + outputUuid);
        }
        else {
            outputUuid = UUID.randomUUID().toString();
        }

        // Retrieve the json params from the intent
        String jobArgsStr = intent.getStringExtra("jobargs");
        if (jobArgsStr != null) {
            try {
                jobArgs = new JSONObject(jobArgsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        outputPath = intent.getStringExtra("outputPath");

        // Show a progress dialog
        Log.d(LOG_TAG, "Displaying progress dialog");
        progressDialog = ProgressDialog.show(this, "", "Processing. Please wait...", true);

        // Start the MRC job task
        startLoader();
    }

    /***
     * Cancels the progress dialog when the activity is paused.
     */
    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause()");
        super.onPause();
        // If the progress dialog is currently shown, then remove it
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.d(LOG_TAG, "Dismissing progress dialog");
            progressDialog.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(LOG_TAG, "onSaveInstanceState()");
        outState.putString(KEY_OUTPUT_UUID, outputUuid);
    }
}
