// Stand-in for the Leptonica Android wrapper's Scale (com.googlecode.leptonica.android), in the
// modified form this code calls: scaling to a size (ScaleType: FIT keeps the aspect and fits
// inside, FIT_SHRINK does so only to shrink) or by factors, smooth (ScaleMethod) or not.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class Scale {

    /** How a size is reached: FIT fits inside the size, FIT_SHRINK only shrinks to fit. */
    public enum ScaleType {
        FIT,
        FIT_SHRINK
    }

    /** The scaling method. */
    public enum ScaleMethod {
        PixScaleSmooth
    }

    public static Pix scaleToSize(Pix pix, int width, int height, ScaleType type, ScaleMethod method) {
        float factor = Math.min((float) width / pix.getWidth(), (float) height / pix.getHeight());
        if (type == ScaleType.FIT_SHRINK && factor >= 1) {
            return pix.copy();
        }
        return scale(pix, factor, factor, method);
    }

    public static Pix scale(Pix pix, float scaleX, float scaleY, ScaleMethod method) {
        int w = Math.max(1, Math.round(pix.getWidth() * scaleX));
        int h = Math.max(1, Math.round(pix.getHeight() * scaleY));
        Bitmap source = WriteFile.writeBitmap(pix);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, method == ScaleMethod.PixScaleSmooth);
        Pix result = Pix.of(scaled);
        Pix typed = new Pix(w, h, pix.getDepth(), result.pixels());
        result.recycle();
        return typed;
    }
}
