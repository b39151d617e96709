/*
 * Writes images to PDF through native code, either as one plain image or as three layers:
 * background, mask and foreground. toPdfWithBackgroundRemoval builds a BackgroundRemoval with
 * threshold 100, takes its three layers and passes them to mrcToPdf. If any layer is null, it
 * writes the input alone with imageToPdf instead. It recycles the BackgroundRemoval on both paths,
 * which frees the layers it made but not the caller's input Pix.
 */
package com.dranotia.imaging.mrc;

import android.os.Debug;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;

public class Mrc extends MrcNativeLoader{
	public static String getVersion() {
		return nativeMrcVersion();
	}
	
    /**
     * Returns false on null layers instead of throwing, unlike imageToPdf(). Any layer whose getNativePix()
     * is 0 also stops before the native call.
     */
    public static boolean mrcToPdf(String output_pdf_name, Pix background, Pix mask, Pix foreground, String metadata) {
        if(background == null || mask == null || foreground == null) {
            Log.e("Mrc", "mrcToPdf: bg or mask or fg were null");
            return false;
        }
        int background_pointer = background.getNativePix();
        int mask_pointer = mask.getNativePix();
        int foreground_pointer = foreground.getNativePix();
        if(background_pointer == 0 || mask_pointer == 0 || foreground_pointer == 0) {
            Log.e("Mrc", "mrcToPdf: Failed to get nativePixs");
            return false;
        }
        return nativeMrcToPdf(output_pdf_name, background_pointer, mask_pointer, foreground_pointer, metadata);
    }
    

    /**
     * Unlike mrcToPdf, a null input throws, while a native handle of 0 only returns false.
     */
    public static boolean imageToPdf(String output_pdf_name, Pix pix_in, String metadata) {
        if (pix_in == null){
            throw new IllegalArgumentException("Source pix must be non-null"); 
        }
        int pix_in_pointer= pix_in.getNativePix();
        if(pix_in_pointer == 0) {
            Log.e("Mrc", "in imageToPdf failed to get nativePix");
            return false;
        }
        return nativeImageToPdf(output_pdf_name, pix_in_pointer, metadata);
    }

    /**
     * The argument array goes to native code unchanged, with no checks on this side.
     */
    public static boolean mrcPdf(String [] mrc_args){
        return nativeMrcPdf(mrc_args);
    }

    public static boolean toPdfWithBackgroundRemoval(String output_pdf_name, Pix pix_in, 
                                                               String metadata) {
        if (pix_in == null){
            throw new IllegalArgumentException("Input pix must be non-null"); 
        }
    	Log.d("Mrc" ,
                "native heap before BackgroundRemoval(): " +
                Debug.getNativeHeapAllocatedSize());
        boolean success = false;
        // 100 is the top of the range the constructor clamps to, so the value passes through
        // unchanged.
        BackgroundRemoval crop_bkg = new BackgroundRemoval(pix_in, 100);
        // The first getter runs the native correction and mask computation. Once that succeeds,
        // getMask and getForeground reuse the cached corrected image and mask instead of computing
        // them again.
        Pix bg = crop_bkg.getBackground();
        Pix mask = crop_bkg.getMask();
        Pix content = crop_bkg.getForeground();
        if(bg == null || mask == null || content == null){
            Log.e("Mrc", "Failed in BackgroundRemoval, trying single image output");
            // This fallback writes the original input as a single image, so a failed layer split
            // can still give a PDF.
            if(!Mrc.imageToPdf(output_pdf_name, pix_in, metadata)){
                Log.e("Mrc", "Failed in imageToPdf");
            } else {
                success = true;
            }
        } else {
        	Log.d("Mrc" ,
                    "native heap before Mrc.mrcToPdf(): " +
                    Debug.getNativeHeapAllocatedSize());
            if(!Mrc.mrcToPdf(output_pdf_name, bg, mask, content, metadata)){
                Log.e("Mrc", "Failed in mrcToPdf");
            } else {
                success = true;
            }
            Log.d("Mrc" ,
                    "native heap after Mrc.mrcToPdf(): " +
                    Debug.getNativeHeapAllocatedSize());
        }
        
        // This frees the corrected image, the mask and the layers, so bg, mask and content are
        // invalid from here on. It must therefore come after the PDF is written.
        crop_bkg.recycle();
        Log.d("Mrc" ,
                "native heap after BackgroundRemoval.recycle(): " +
                Debug.getNativeHeapAllocatedSize());
        return success;
    }

    private static native String nativeMrcVersion();
    private static native boolean nativeImageToPdf(String output_pdf_name, int pix_in, String metadata);
    private static native boolean nativeMrcToPdf(String output_pdf_name, int background_pix, 
            int mask_pix, int foreground_pix, String metadata);
    private static native boolean nativeMrcPdf(String[] args);

}
