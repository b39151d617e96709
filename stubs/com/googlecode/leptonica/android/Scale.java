// Stand-in for the Leptonica Android wrapper's Scale (com.googlecode.leptonica.android), in the
// modified form this code calls: scaling to a size (c: FIT keeps the aspect and fits inside,
// FIT_SHRINK does so only to shrink) or by factors, smooth (b) or not.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class Scale {

    public static Pix a(Pix pix, int width, int height, c type, b method) {
        float factor = Math.min((float) width / pix.j(), (float) height / pix.k());
        if (type == c.FIT_SHRINK && factor >= 1) {
            return pix.e();
        }
        return a(pix, factor, factor, method);
    }

    public static Pix a(Pix pix, float scaleX, float scaleY, b method) {
        int w = Math.max(1, Math.round(pix.j() * scaleX));
        int h = Math.max(1, Math.round(pix.k() * scaleY));
        Bitmap source = Pix.a(pix);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, method == b.PixScaleSmooth);
        Pix result = Pix.of(scaled);
        Pix typed = new Pix(w, h, pix.l(), result.pixels());
        result.h();
        return typed;
    }
}
