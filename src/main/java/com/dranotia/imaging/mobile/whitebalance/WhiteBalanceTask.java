/*
 * Runs one white-balance adaption off the UI thread and then shows its result. The constructor
 * captures the view, both bitmaps and the white point. doInBackground adapts the input into the
 * output bitmap. onPostExecute, back on the UI thread, displays the output, clears the activity's
 * static currentTask and flips activeBitmapIndex.
 */
package com.dranotia.imaging.mobile.whitebalance;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dranotia.imaging.mrc.WhiteBalance;

import java.lang.ref.WeakReference;

public class WhiteBalanceTask extends AsyncTask<Object, Integer, Object> {

	/**
	 * Weak references keep a pending task from holding the view and bitmaps alive after the
	 * activity has gone.
	 */
	private WeakReference<ImageView> viewRef = null;
	private WeakReference<Bitmap> inputBitmapRef = null;
	private WeakReference<Bitmap> outputBitmapRef = null;
	
	private double whitePointX = 0.0;
	private double whitePointY = 0.0;
	
    public WhiteBalanceTask(ImageView view, Bitmap inputBitmap, Bitmap outputBitmap, double wx, double wy) {
    	viewRef = new WeakReference<ImageView>(view);
    	inputBitmapRef = new WeakReference<Bitmap>(inputBitmap);
    	outputBitmapRef = new WeakReference<Bitmap>(outputBitmap);
    	
    	whitePointX = wx;
    	whitePointY = wy;
    }
    
    /**
     * Passes values on to AsyncTask's own onProgressUpdate; the override below routes through
     * here, so the call chain ends in the superclass.
     */
    protected void reportProgress(Integer... progress) {
    	super.onProgressUpdate(progress);
    }
	
	@Override
    protected Object doInBackground(Object... args) {
        Bitmap bitmap = null;
        Bitmap inputBitmap = null;
        if(inputBitmapRef != null) {
        	inputBitmap = inputBitmapRef.get();
        }
        if(outputBitmapRef != null) {
        	bitmap = outputBitmapRef.get();
        }
        
        long startTime = System.currentTimeMillis();
        
        WhiteBalance.adaptWhite(inputBitmap, bitmap, whitePointX, whitePointY);
        	
        long elapsed = System.currentTimeMillis() - startTime;

        // The time covers only the adaption call, in wall-clock milliseconds.
        Log.d("WhiteBalance", "done processing image. Time was " + elapsed);
        
        return null;
    }

    @Override
    protected void onPostExecute(Object input) {
		// A task of an earlier screen, which a newer one has replaced, leaves the new one alone.
		if(WhiteBalanceActivity.currentTask != this) {
			return;
		}
		if(viewRef != null) {
			ImageView view = viewRef.get();
			Bitmap bitmap = outputBitmapRef.get();
			if(view != null) {  // Non-null means the frame is still visible				
				Log.d("WhiteBalance", "process done; activate bitmap " + WhiteBalanceActivity.activeBitmapIndex);				
		        view.setImageBitmap(bitmap);
		        view.invalidate();
			}		
		}
        WhiteBalanceActivity.currentTask = null;
        // XOR with 1 turns 1 into 0 and 0 into 1, so the next task writes the other buffer.
        WhiteBalanceActivity.activeBitmapIndex = 1^WhiteBalanceActivity.activeBitmapIndex;
    }
    
	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}	    
}
