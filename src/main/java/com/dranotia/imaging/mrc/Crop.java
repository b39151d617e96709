package com.dranotia.imaging.mrc;

import android.graphics.Point;
import android.util.Log;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;

/**
 * Static wrappers around the native crop calls; a native result of 0 means failure.
 */
public class Crop extends MrcNativeLoader {
    private static String TAG = "Crop.java";

    /**
     * Computes the output size of a crop given image dimensions and four corner points.
     * @param x_tl image coordinates of the top left corner
     * @param y_tl image coordinates of the top left corner
     * @param x_tr image coordinates of the top right corner
     * @param y_tr image coordinates of the top right corner
     * @param x_br image coordinates of the bot right corner
     * @param y_br image coordinates of the bot right corner
     * @param x_bl image coordinates of the bot left corner
     * @param y_bl image coordinates of the bot left corner
     * @return the output size as a Box, or null on failure
     */
    public static Box getCropOutputSize(int h, int w, float x_tl, float y_tl, 
    		float x_tr, float y_tr, float x_br, float y_br, float x_bl, float y_bl){
        // h comes before w in both the signature and the native call. Each corner is sent as a {x,
        // y} array.
        int pixOut = 0;
        float[] tl = new float[]{x_tl, y_tl};
        float[] tr = new float[]{x_tr, y_tr};
        float[] br = new float[]{x_br, y_br};
        float[] bl = new float[]{x_bl, y_bl};
    	pixOut = nativeGetCropOutputSize(h, w, tl, tr, br, bl);
        if (pixOut == 0) {
        	Log.e("Crop.getCropOutputSize()", "Error occured while performing operation");
            return null;
        }
        return new Box(pixOut);
    	
    }
    
    public static Box getCropBox(Pix in, int[] offsets) {
    	// offsets is read before in is checked, so a null array throws. Fewer than 4 entries
    	// returns null.
    	if(offsets.length < 4 ) return null;
    	if(in == null || in.getNativePix() == 0 ) return null; 
    	int pixOut = 0;
    	pixOut = nativeGetCropBox(in.getNativePix(), offsets);
    	if (pixOut == 0) {
			Log.e("Crop.getCropBox()", "Error occured while performing operation");
			return null;
		} else {
			return new Box(pixOut);
		}
    }
    
    public boolean isQuadConvex(float[] tl) {
        return nativeIsQuadConvex(tl);
    }
    
    public static Pix cropCorners(Pix in, float x_tl, float y_tl, 
    		float x_tr, float y_tr, float x_br, float y_br, float x_bl, float y_bl){
        int pixOut = 0;
        if (in == null) {
            Log.e(TAG, "Source Pix must be non-null");
            return null;
        }
        
        float[] tl = new float[]{x_tl, y_tl};
        float[] tr = new float[]{x_tr, y_tr};
        float[] br = new float[]{x_br, y_br};
        float[] bl = new float[]{x_bl, y_bl};
        pixOut = nativeCropCorners(in.getNativePix(), tl, tr, br, bl);

        if (pixOut == 0) {
        	return null;
        }
        // The returned Pix wraps a new native result and belongs to the caller.
        return new Pix(pixOut);
    }
    
    public static Point[] getCorners(Pix in) {
    	// The native call fills x and y. The (int) cast truncates toward zero, e.g. 12.7 becomes
    	// 12 and -0.5 becomes 0.
    	float[] x = new float[4];
    	float[] y = new float[4];
    	if (in == null) {
            Log.e(TAG, "Source Pix must be non-null");
            return null;
        }
    	if(nativeGetCorners(in.getNativePix(), x, y)) {
    		Point points[] = new Point[4];
    		for (int i=0;i<4; i++) {
    			points[i] = new Point((int)x[i], (int)y[i]);
    		}
    		return points;
    	} else {
    		Log.i(TAG, "nativeGetCorners failed");
    		return null;
    	}

    }

    
    private static native int nativeCropCorners(int pix_in, float[] tl, 
    		float[] tr, float[] br, float[] bl);
    
    private static native int nativeGetCropOutputSize(int h, int w, float[] tl, 
    		float[] tr, float[] br, float[] bl);
    
    private static native int nativeGetCropBox(int pix_in, int[] offsets);
    
    private static native boolean nativeIsQuadConvex(float[] pts);
    private static native boolean nativeGetCorners(int pix_in, float[] x, float[] y);
   
}
