package com.dranotia.imaging.mrc;

import android.os.Debug;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;

import java.io.File;

/**
 * Computes the corrected image and mask from input on first use, then derives layers from them.
 * Results are cached in fields until recycle(); input is never passed to recycle() here.
 */
public class BackgroundRemoval extends MrcNativeLoader {
    private static final String TAG = "BackgroundRemoval";

    /** Source image. */
    private final Pix input;

    /** Corrected image. */
    private Pix corrected;

    /** Background image. */
    private Pix background;

    /** Background image computed from input, may differ from Pix background. **/
    private Pix backgroundFromInput;
    
    /** Foreground mask. */
    private Pix mask;

    /** Foreground color image. */
    private Pix foreground;
    
    /** Foreground color image computed from input, may differ from Pix foreground. **/
    private Pix foregroundFromInput;

    /** Threshold for foreground mask selection. */
    private int threshold = 100;

    /** Was this object recycled already? */
    private boolean recycled;

    /**
     * Constructor of a BackgroundRemoval object, with threshold parameter.
     *
     * @param input image to filter
     * @param threshold Threshold between foreground and background, clamped to [0, 100].
     */
    public BackgroundRemoval(Pix input, int threshold) {
      if (input == null) {
        throw new IllegalArgumentException("Source pix must be non-null");
      }
      this.input = input;
      this.recycled = false;
      // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
      if (threshold > 100) {
        this.threshold = 100;
      } else if (threshold < 0) {
        this.threshold = 0;
      } else {
        this.threshold = threshold;
      }
    }

    private String describe(Pix pix, String name) {
      return (pix != null) ? name + ": " + pix.toString() : name + ": null";
    }

    /**
     * Remove background. Calls the native background removal to compute the corrected image and
     * its foreground mask.
     */
    private boolean correctAndComputeMask() {
      // Returns false before creating any Pix when input.isRecycled() is true or input.getNativePix() is 0.
      if (input.isRecycled()) {
        return false;
      }
      int inputInt = input.getNativePix();
      if (inputInt == 0) {
        Log.e("BackgroundRemoval" + "correctAndComputeMask()" ,
            "mInput.getNativePix");
        return false;
      }
      Log.d("BackgroundRemoval" + "correctAndComputeMask()" ,
          "native heap start: " + Debug.getNativeHeapAllocatedSize());

      // Both are created 1x1 and only their getNativePix() values reach the native call; corrected takes
      // input.getDepth() as its third argument, mask takes 1.
      corrected = new Pix(1, 1, input.getDepth());
      if (corrected == null) {
        return false;
      }

      mask = new Pix(1, 1, 1);
      if (mask == null) {
        corrected.recycle();
        corrected = null;
        return false;
      }

      Log.d("BackgroundRemoval" + "correctAndComputeMask()" ,
          "native heap before nativeBackgroundRemoval: " +
          Debug.getNativeHeapAllocatedSize());

      boolean success = nativeBackgroundRemoval(inputInt, corrected.getNativePix(), mask.getNativePix(), threshold);

      // On failure both get recycle() and are nulled, so the next getter call runs the whole computation
      // again.
      if (!success) {
        corrected.recycle();
        corrected = null;
        mask.recycle();
        mask = null;
      }

      Log.d("BackgroundRemoval" + "correctAndComputeMask()" ,
          "native heap after nativeBackgroundRemoval: " +
          Debug.getNativeHeapAllocatedSize());
      return success;
    }

    private static native boolean nativeBkCleanSlider(int pix_in_pointer, String corrected_fp,
		String bg_fp, String mask_fp);

    private static native boolean nativeBackgroundRemoval(int inputPix, int correctedPix,
        int mask, int threshold);

    private static native int nativeGetLayer(int inputPix, int mask, float threshold,
        boolean flipmask);

    public Pix getInput() {
      return input;
    }

    /** Returns corrected image, computing it if necessary. */
    public Pix getCorrected() {
      // getCorrected() and getMask() share one computation that sets both fields. Each returns
      // null when it fails.
      if (corrected != null || correctAndComputeMask()) {
        return corrected;
      }
      return null;
    }

    /** Returns mask, computing it if necessary. */
    public Pix getMask() {
      if (mask != null || correctAndComputeMask()) {
        return mask;
      }
      return null;
    }

	/**
	 * A null File becomes a null path for the native call. Cached fields are neither read nor
	 * updated.
	 */
	public boolean cleanSlider(File output_f, File bg_f, File mask_f){
		String corrected_fp, bg_fp, mask_fp;
		corrected_fp = output_f != null ? output_f.getAbsolutePath() : null;
		bg_fp = bg_f != null ? bg_f.getAbsolutePath() : null;
		mask_fp = mask_f != null ? mask_f.getAbsolutePath() : null;
		return nativeBkCleanSlider(input.getNativePix(), corrected_fp, bg_fp, mask_fp);
	}

    /** Returns background layer of the corrected image, computing it if necessary. */
    public Pix getBackground() {
      // A failure returns null and leaves background unset, so a later call retries. Uses factor 2
      // and flipmask false.
      if (background == null) {
        Pix corrected = getCorrected();
        Pix mask = getMask();
        if (corrected == null || mask == null || corrected.isRecycled() || mask.isRecycled()) {
          return null;
        }
        int result = nativeGetLayer(corrected.getNativePix(), getMask().getNativePix(), 2, false);
        if (result == 0) {
          return null;
        }
        background = new Pix(result);
      }
      return background;
    }
   
    /** Returns background layer of the input image, computing it if necessary. **/
    public Pix getBackgroundFromInput() {
      // Same as getBackground(), but applied to input; the mask still comes from the corrected
      // computation.
      if (backgroundFromInput == null) {
        Pix corrected = getInput();
        Pix mask = getMask();
        if (corrected == null || mask == null || corrected.isRecycled() || mask.isRecycled()) {
          return null;
        }
        int result = nativeGetLayer(corrected.getNativePix(), getMask().getNativePix(), 2, false);
        if (result == 0) {
          return null;
        }
        backgroundFromInput = new Pix(result);
      }
      return backgroundFromInput;
    }
    

    /**
     * Returns foreground layer of the corrected image, computing it if necessary.
     */
    public Pix getForeground() {
      if (foreground == null) {
        Pix corrected = getCorrected();
        Pix mask = getMask();
        if (corrected == null || mask == null || corrected.isRecycled() || mask.isRecycled()) {
          return null;
        }
        // Factor is 6 when corrected.getDepth() is 8, otherwise 3. flipmask is true here, unlike the
        // background layers.
        int factor = (corrected.getDepth() == 8) ? 6 : 3;
        int result = nativeGetLayer(corrected.getNativePix(), getMask().getNativePix(), factor, true);
        if (result == 0) {
          return null;
        }
        foreground = new Pix(result);
      }
      return foreground;
    }

    @Override
    protected void finalize() throws Throwable {
      // Calls recycle() if the caller never did; recycle() does nothing after its first run.
      Log.d("BackgroundRemoval" + "finalize()",
          "finalize " + (recycled ? "recycled" : this));
      recycle();
      super.finalize();
    }
    
    /** Returns foreground layer of the input image, computing it if necessary. **/
    public Pix getForegroundFromInput() {
      if (foregroundFromInput == null) {
        Pix corrected = getInput();
        Pix mask = getMask();
        if (corrected == null || mask == null) {
          return null;
        }
        int factor = (corrected.getDepth() == 8) ? 6 : 3;
        int result = nativeGetLayer(corrected.getNativePix(), getMask().getNativePix(), factor, true);
        if (result == 0) {
          return null;
        }
        foregroundFromInput = new Pix(result);
      }
      return foregroundFromInput;
    }

    /** Reclaim memory. */
    public void recycle() {
      // The recycled flag makes a second call, explicit or from finalize(), skip every recycle() call.
      if (!recycled) {
        Log.d("BackgroundRemoval" + "recycle()", "recycle " + this);
        Log.v("BackgroundRemoval" + "recycle()" , "native heap before recycle():" +
            Debug.getNativeHeapAllocatedSize());
        
        if (corrected != null) {
        	corrected.recycle();
        }
        if (background != null) {
        	background.recycle();
        }
        if (backgroundFromInput!= null) {
            backgroundFromInput.recycle();
        }
        if (mask != null) {
        	mask.recycle();
        }
        if (foreground != null) {
        	foreground.recycle();
        }
        if (foregroundFromInput != null) {
            foregroundFromInput.recycle();
        }
        Log.v("BackgroundRemoval" + "recycle()", "native heap after recycle():" +
            Debug.getNativeHeapAllocatedSize());
        recycled = true;
      }
    }

    @Override
    public String toString() {
      // Computes corrected, mask, background and foreground if they are not cached yet, so this
      // can run native work.
      String result;
         String in = describe(getInput(), "input") + ", ";
         String corr = describe(getCorrected(), "corrected") + ", ";
         String bg = describe(getBackground(), "bg") + ", ";
         String m = describe(getMask(), "mask") + ", ";
         String fg = describe(getForeground(), "fg") + ")";
         result = "BackgroundRemoval(" + in + corr + bg + m + fg;
      return result;
    }
}
